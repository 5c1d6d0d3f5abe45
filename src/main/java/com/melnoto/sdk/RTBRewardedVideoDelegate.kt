package com.melnoto.sdk

/**
 * This is an interface for listening for callbacks and handling rewards associated with RTBRewardedVideoAd instances.
 */
interface RTBRewardedVideoDelegate {

    /**
     * The SDK calls this method when an ad was successfully loaded in a RTBRewardedVideoAd object.
     * Publisher should use this method to know when an ad has been successfully received
     * @param rewardedVideoAd the RTBRewardedVideoAd instance associated with the callback
     * @param bidInfo RTBBidInfo model with details about the bid received
     * @param placementID Bid placement identifier
     */
    fun rewardedVideoAdDidReceiveAd(
        rewardedVideoAd: RTBRewardedVideoAd,
        bidInfo: RTBBidInfo,
        placementID: String,
    )

    /**
     * The SDK calls this method whenever Publisher need to handle an ad load error (e.g. no ad available)
     * @param rewardedVideoAd the RTBRewardedVideoAd instance associated with the callback
     * @param errorCode An error code identifying the error ad type
     * @param errorMessage And error message describing the error
     */
    fun rewardedVideoAdDidFailToReceiveAd(
        rewardedVideoAd: RTBRewardedVideoAd,
        errorCode: String,
        errorMessage: String,
    )

    /**
     * The SDK calls this method as soon as the rewarded video is opened in full-screen mode
     * @param rewardedVideoAd the RTBRewardedVideoAd instance associated with the callback
     * @param placementID Bid placement identifier
     */
    fun rewardedVideoAdDidPauseForAd(
        rewardedVideoAd: RTBRewardedVideoAd,
        placementID: String,
    )

    /**
     * The SDK calls this method when the user tapped on the ad click area
     * @param rewardedVideoAd the RTBRewardedVideoAd instance associated with the callback
     * @param placementID Bid placement identifier
     */
    fun rewardedVideoAdDidRecordClick(rewardedVideoAd: RTBRewardedVideoAd, placementID: String)

    /**
     * The SDK calls this method whenever the ad was closed and user may get back to the app that used
     * the rewarded video.
     * @param rewardedVideoAd the RTBRewardedVideoAd instance associated with the callback
     * @param placementID Bid placement identifier
     */
    fun rewardedVideoAdDidResumeAfterAd(
        rewardedVideoAd: RTBRewardedVideoAd,
        placementID: String,
    )

    /**
     * The SDK calls this method once the SDK determines that the user is to be rewarded
     * @param rewardedVideoAd the RTBRewardedVideoAd instance associated with the callback
     * @param placementID Bid placement identifier
     */
    fun rewardedVideoAdDidReceiveReward(rewardedVideoAd: RTBRewardedVideoAd, placementID: String)
}
