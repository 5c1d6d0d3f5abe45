/*
 * Implements the ActionTracker callbacks shown here with empty bodies, so an object of this class
 * can be supplied wherever an ActionTracker is required but no reaction to ad events is wanted.
 */
package ad.tracking

import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.tracker.ActionTracker

/**
 * Each override returns at once and ignores its arguments, including the manager, price, size and
 * error details it receives.
 */
class EmptyActionTracker : ActionTracker {
    override fun onAdRequestStarted(visxAdManager: VisxAdManager) {}
    override fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String) {}
    override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {}
    override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {}
    override fun onAdSizeChanged(width: Int, height: Int) {}
    override fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, code: Int, isCustomError: Boolean) {}
    override fun onAdClicked() {}
    override fun onAdClosed() {}
    override fun stickyAdClosed(visxAdManager: VisxAdManager) {}
    override fun stickyAdOpened(visxAdManager: VisxAdManager) {}
    override fun stickyAdWillBeClosed(visxAdManager: VisxAdManager) {}
    override fun onAdLeftApplication() {}
    override fun onAdResumeApplication() {}
    override fun onVideoFinished() {}
    override fun onInterstitialWillBeClosed() {}
    override fun onInterstitialClosed() {}
    override fun onEffectChange(effect: String) {}
    override fun onLandingPageOpened(isFullscreen: Boolean) {}
    override fun onAdViewable() {}
}
