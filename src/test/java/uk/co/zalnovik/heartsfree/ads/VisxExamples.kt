package uk.co.zalnovik.heartsfree.ads

import android.webkit.WebView
import app.ad.BrandingWrapperView
import app.ad.VisxAdContainer
import app.ad.manager.VisxAdController
import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import org.robolectric.Shadows.shadowOf
import uk.co.zalnovik.heartsfree.AdExample

/**
 * The web-ad SDK (com.zendelia.visx) as an app embeds it: a controller for one ad unit, its two container views in the
 * app's layout, an ActionTracker that prints every callback. README, "Ad SDK examples".
 */
object VisxExamples {
    /** What an app sets up for its ad unit: a 320x50 banner in the host's layout, its URLs pointed at the ad server. */
    @JvmStatic
    fun controller(): VisxAdController {
        System.setProperty("visx.url", AdExample.server.url())
        System.setProperty("visx.logging.url", AdExample.server.url())
        val controller = VisxAdController()
        controller.context = AdExample.activity
        controller.adUnitId = "1234567"
        controller.actionTracker = PrintingTracker
        controller.isInlineEnabled = false
        controller.storedWidth = 320
        controller.storedHeight = 50
        controller.isActive = true
        controller.adContainer = VisxAdContainer(controller)
        controller.mraidContainer = BrandingWrapperView(controller)
        controller.mraidContainer!!.addView(controller.adContainer)
        AdExample.content.addView(controller.mraidContainer)
        return controller
    }

    /** Runs the main looper until the request is answered; the web view plays a device's, where pages finish loading. */
    @JvmStatic
    fun load(controller: VisxAdController) {
        waitFor {
            controller.webView?.let { shadowOf(it as WebView).performSuccessfulPageLoadClientCallbacks() }
            AdExample.callbacks.any { it.startsWith("onAdLoadingF") }
        }
        AdExample.waitMs(300)
    }

    /** Runs the main looper, in real time too (the SDK's requests run on their own threads), until done or 10 s. */
    @JvmStatic
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            AdExample.waitMs(20)
            Thread.sleep(10)
        }
    }

    /** visx-request: requests an ad for the unit; with no -Dad file the server has no fill. */
    @JvmStatic
    fun request() {
        val controller = controller()
        controller.startAdRequest()
        load(controller)
        AdExample.shot("visx-request")
        for (request in AdExample.server.requests()) println("request: $request")
    }

    /** Prints each callback the SDK makes to the app. */
    object PrintingTracker : ActionTracker {
        override fun onAdRequestStarted(visxAdManager: VisxAdManager) = AdExample.say("onAdRequestStarted")
        override fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String) =
            AdExample.say("onAdResponseReceived $price $currency")
        override fun onAdLoadingStarted(visxAdManager: VisxAdManager) = AdExample.say("onAdLoadingStarted")
        override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) = AdExample.say("onAdLoadingFinished $message")
        override fun onAdSizeChanged(width: Int, height: Int) = AdExample.say("onAdSizeChanged $width x $height")
        override fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, code: Int, sendExtensions: Boolean) =
            AdExample.say("onAdLoadingFailed $code$message")
        override fun onAdClicked() = AdExample.say("onAdClicked")
        override fun onAdClosed() = AdExample.say("onAdClosed")
        override fun stickyAdClosed(visxAdManager: VisxAdManager) = AdExample.say("stickyAdClosed")
        override fun stickyAdOpened(visxAdManager: VisxAdManager) = AdExample.say("stickyAdOpened")
        override fun stickyAdWillBeClosed(visxAdManager: VisxAdManager) = AdExample.say("stickyAdWillBeClosed")
        override fun onAdLeftApplication() = AdExample.say("onAdLeftApplication")
        override fun onAdResumeApplication() = AdExample.say("onAdResumeApplication")
        override fun onVideoFinished() = AdExample.say("onVideoFinished")
        override fun onInterstitialWillBeClosed() = AdExample.say("onInterstitialWillBeClosed")
        override fun onInterstitialClosed() = AdExample.say("onInterstitialClosed")
        override fun onEffectChange(effect: String) = AdExample.say("onEffectChange $effect")
        override fun onLandingPageOpened(isFullscreen: Boolean) = AdExample.say("onLandingPageOpened $isFullscreen")
        override fun onAdViewable() = AdExample.say("onAdViewable")
    }
}
