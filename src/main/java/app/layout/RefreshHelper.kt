/*
 * Reapplies the controller's dip size to its web view and container, optionally invalidating them
 * and resetting scroll tracking. refreshAd is the only entry point and just posts doRefresh to the
 * UI thread. doRefresh exits early when either view is missing.
 */
package app.layout

import app.ad.manager.VisxAdController
import app.layout.LayoutParamsHelper.setLayoutSize
import app.layout.LayoutUtils.dipToPixels
import app.scroll.UnderstitialHandler.ScrollHandlerHelper

object RefreshHelper {
    fun refreshAd(adController: VisxAdController, shouldInvalidate: Boolean, shouldResetScrollTracker: Boolean) {
        adController.runOnUiThread(Runnable { doRefresh(adController, shouldInvalidate, shouldResetScrollTracker) })
    }

    /**
     * Runs on the UI thread through refreshAd, because it changes view params.
     */
    private fun doRefresh(adController: VisxAdController, shouldInvalidate: Boolean, shouldResetScrollTracker: Boolean) {
        if (adController.webView == null || adController.adContainer == null) {
            return
        }

        // apply updated width and height to web view and container
        setLayoutSize(adController.webView, dipToPixels(adController.widthPx, adController.context), dipToPixels(adController.heightPx, adController.context))
        // The container gets exactly the same pixel size as the web view, from widthPx and
        // heightPx read as dips.
        setLayoutSize(adController.adContainer, dipToPixels(adController.widthPx, adController.context), dipToPixels(adController.heightPx, adController.context))
        if (shouldInvalidate) {
            // invalidate layout of views
            adController.webView?.invalidate()
            adController.adContainer?.invalidate()
        }
        // The scroll handler is set up again first. Then the manual understitial handler's timer,
        // if any, is cancelled and cleared.
        if (shouldResetScrollTracker) {
            // reset listener to update ad position
            ScrollHandlerHelper.setupScrollHandler(adController)

            adController.manualUnderstitialHandler?.timer?.cancel()
            adController.manualUnderstitialHandler?.timer = null
        }
    }

}
