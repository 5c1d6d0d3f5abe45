package app.mirevel

import android.view.ViewGroup
import app.ad.manager.VisxAdController
import app.logging.LogTarget
import app.logging.Logger2
import app.logging.LogLevel
import app.closebutton.CloseHandler
import ads.visx.AdWebView
import com.zendelia.visx.sdk.adview.modal.VisxExpandAdModalActivity
import ui.dialog.AdState

/**
 * ExpandHandler
 * Handles expand/collapse of ad content, including MRAID expand functionality.
 */
object ExpandHandler {

    fun logExpandError(vac: VisxAdController, cause: String) {
        // Logged at NOTICE under the method name "initExpand", so expand and resize failures can
        // be told apart remotely.
        Logger2.logEntry(LogTarget.REMOTE_LOGGING, "ExpandHandler", "MraidExpandFailed Error: $cause", LogLevel.NOTICE, "initExpand", vac)
    }

    /**
     * Stops the exposure thread of the web view and restores the default ad state on the UI thread.
     */
    fun VisxAdController.expandAd() {
        // Copied into a local so the null check covers every use below.
        val adWebView = webView
        if (adWebView != null) {
            // The thread gets a stop flag and an interrupt so it ends whether it is looping or
            // blocked. Clearing the reference keeps it from being reused.
            if (adWebView.exposureThread?.isAlive == true) {
                adWebView.exposureThread?.stopRequested = true
                adWebView.exposureThread?.interrupt()
                adWebView.exposureThread = null
            }
            // Collapsing touches views, so it runs on the UI thread. With no activity, nothing is
            // collapsed.
            activity?.runOnUiThread {
                collapseAd()
            }
        } else {
            logExpandError(this, "VisxAdSDKManager and/or VisxAdView are null")
        }
    }

    fun VisxAdController.expandAfterResize(
        webView: AdWebView?,
        resizeHandler: ResizeHandler?
    ) {
        // runOnUiThread runs at once on the UI thread and otherwise queues the work. Either way
        // the resize restore runs before showExpandedAd.
        resizeHandler?.run { if (resized) closeResize() }
        activity?.runOnUiThread { showExpandedAd(webView) }
    }

    /**
     * Shows the expanded ad, after all preparation has been done.
     *
     * @param mraidWebView The VisxAdView that belongs to the expanded ad.
     */
    fun VisxAdController.showExpandedAd(mraidWebView: AdWebView?) {
        // Both container and web view are required. Otherwise only a failure is logged and the
        // state stays as it was.
        if (adContainer != null && mraidWebView != null) {
            adContainer?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            adContainer?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            adContainer?.bringToFront()
            mraidWebView.isClickable = true
            mraidWebView.isLongClickable = true
            viewabilityMonitor?.applyOrientation()
            viewabilityMonitor?.handled = true
            CloseHandler.setCloseRegionActive2(this, true)
            mraidWebView.setState(AdState.EXPANDED)
            adState = AdState.EXPANDED
            // The container is registered under adUnitId before the modal activity is started with
            // the same id.
            adContainer?.let { VisxAdController.auxiliaryMap[adUnitId] = it }
            VisxExpandAdModalActivity.start(context, adUnitId)
            actionTracker.onAdLeftApplication()
            internalTracker.onAdLeftApplication()
            Logger2.logEntry(LogTarget.REMOTE_LOGGING, "ExpandHandler", "MraidExpandSuccess", LogLevel.DEBUG, "initExpand", this);
        } else {
            logExpandError(this, "VisxAdContainer and/or VisxAdView are null")
        }
    }

    /**
     * Resets the ad to its default state and closes the modal.
     */
    fun VisxAdController.collapseAd() {
        // Clears the EXPANDED or RESIZED state on both the web view and the controller before the
        // modal is closed.
        webView?.setState(AdState.DEFAULT)
        adState = AdState.DEFAULT
        CloseHandler.setCloseRegionActive2(this, false)
        onModalClosed()
    }
}
