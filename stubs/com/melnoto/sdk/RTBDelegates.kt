// Stand-in for the RTB SDK's public callback interfaces (banner view, native ad, fullscreen ad, DSP signals), which
// are not in this build: the members are those the SDK's classes call and the app's adapters implement.
package com.melnoto.sdk

import com.melnoto.sdk.protocols.RTBDSP

interface RTBBannerViewDelegate {
    fun bannerViewDidReceiveAd(bannerView: RTBBannerView, bidInfo: RTBBidInfo, networkName: String)
    fun bannerViewDidFailToReceiveAd(bannerView: RTBBannerView, error: String, networkName: String)
    fun bannerViewDidFailToRender(error: String, networkName: String)
    fun bannerViewDidRecordClick(bannerView: RTBBannerView, networkName: String)
    fun bannerViewDidPauseForAd(bannerView: RTBBannerView, networkName: String)
    fun bannerViewDidResumeAfterAd(bannerView: RTBBannerView, networkName: String)
}

interface RTBNativeAdLoadDelegate {
    fun nativeAdDidReceiveAd(rtbNativeAd: RTBNativeAd, bidInfo: RTBBidInfo, bidder: String)
    fun nativeAdDidFailToReceiveAd(errorMessage: String, bidder: String)
}

interface RTBNativeAdInteractionDelegate {
    fun nativeAdDidRecordClick(rtbNativeAd: RTBNativeAd, bidder: String)
    fun nativeAdDidPauseForAd(rtbNativeAd: RTBNativeAd, bidder: String)
    fun nativeAdDidResumeAfterAd(rtbNativeAd: RTBNativeAd, bidder: String)
}

interface RTBFullscreenDelegate {
    fun fullscreenAdDidReceiveAd(fullscreenAd: RTBFullscreenAd, bidInfo: RTBBidInfo, networkName: String)
    fun fullscreenAdDidFailToReceiveAd(fullscreenAd: RTBFullscreenAd, error: String, networkName: String)
    fun fullscreenAdDidRecordClick(fullscreenAd: RTBFullscreenAd, networkName: String)
    fun fullscreenAdDidPauseForAd(fullscreenAd: RTBFullscreenAd, networkName: String)
    fun fullscreenAdDidResumeAfterAd(fullscreenAd: RTBFullscreenAd, networkName: String)
}

/** Answers of a DSP adapter asked for its bidding signals (RTBDSPSignalCollector). */
interface RTBDSPDelegate {
    fun didCollectSignals(dsp: RTBDSP, signals: Map<String, String>)
    fun didFailToCollectSignals(dsp: RTBDSP, error: String)
}
