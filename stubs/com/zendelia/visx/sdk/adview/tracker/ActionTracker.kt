// Stand-in for the web-ad SDK's callback interface (com.zendelia.visx) that an app implements to follow its ad.
package com.zendelia.visx.sdk.adview.tracker

import com.zendelia.visx.sdk.VisxAdManager

interface ActionTracker {
    fun onAdRequestStarted(visxAdManager: VisxAdManager)
    fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String)
    fun onAdLoadingStarted(visxAdManager: VisxAdManager)
    fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String)
    fun onAdSizeChanged(width: Int, height: Int)
    fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, code: Int, sendExtensions: Boolean)
    fun onAdClicked()
    fun onAdClosed()
    fun stickyAdClosed(visxAdManager: VisxAdManager)
    fun stickyAdOpened(visxAdManager: VisxAdManager)
    fun stickyAdWillBeClosed(visxAdManager: VisxAdManager)
    fun onAdLeftApplication()
    fun onAdResumeApplication()
    fun onVideoFinished()
    fun onInterstitialWillBeClosed()
    fun onInterstitialClosed()
    fun onEffectChange(effect: String)
    fun onLandingPageOpened(isFullscreen: Boolean)
    fun onAdViewable()
}
