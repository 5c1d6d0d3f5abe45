/*
 * Callbacks a rewarded video ad sends to its host, each passing the ad and its ad unit id.
 */
package com.melnoto.sdk.protocols

interface RTBDSPRewardedVideoDelegate {

    fun dspAdViewDidReceiveAd(rewardedVideo: RTBDSPRewardedVideoProtocol, adUnitId: String)

    /**
     * The error reason arrives as plain text.
     */
    fun dspAdViewDidFailToReceiveAd(rewardedVideo: RTBDSPRewardedVideoProtocol, adUnitId: String, error: String)

    fun dspAdViewDidPauseForAd(rewardedVideo: RTBDSPRewardedVideoProtocol, adUnitId: String)

    fun dspAdViewDidResumeAfterAd(rewardedVideo: RTBDSPRewardedVideoProtocol, adUnitId: String)

    fun dspAdViewDidRecordClick(rewardedVideo: RTBDSPRewardedVideoProtocol, adUnitId: String)

    /**
     * The reward callback is separate from the click and pause or resume callbacks.
     */
    fun dspAdViewDidReceiveReward(rewardedVideo: RTBDSPRewardedVideoProtocol, adUnitId: String)
}
