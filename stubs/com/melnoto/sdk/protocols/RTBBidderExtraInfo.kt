// Stand-in for the RTB SDK's DSP adapter types that are not in this build: the extra bid information handed to the
// adapter that renders a creative, and the banner and interstitial adapters' event callbacks.
package com.melnoto.sdk.protocols

class RTBBidderExtraInfo(val clickUrl: String?, val impressionUrl: String?)

interface RTBDSPBannerDelegate {
    fun dspAdViewDidReceiveAd(ad: RTBDSPBannerProtocol, networkName: String)
    fun dspAdViewDidFailToReceiveAd(ad: RTBDSPBannerProtocol, errorMessage: String, networkName: String)
    fun dspAdViewDidRecordClick(ad: RTBDSPBannerProtocol, networkName: String)
    fun dspAdViewDidPauseForAd(ad: RTBDSPBannerProtocol, networkName: String)
    fun dspAdViewDidResumeAfterAd(ad: RTBDSPBannerProtocol, networkName: String)
}

interface RTBDSPInterstitialDelegate {
    fun dspAdViewDidReceiveAd(ad: RTBDSPInterstitialProtocol, networkName: String)
    fun dspAdViewDidFailToReceiveAd(ad: RTBDSPInterstitialProtocol, errorMessage: String, networkName: String)
    fun dspAdViewDidRecordClick(ad: RTBDSPInterstitialProtocol, networkName: String)
    fun dspAdViewDidPauseForAd(ad: RTBDSPInterstitialProtocol, networkName: String)
    fun dspAdViewDidResumeAfterAd(ad: RTBDSPInterstitialProtocol, networkName: String)
}
