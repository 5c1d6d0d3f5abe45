/*
 * Closes an ad: closeAd sends the interstitial close notice if needed, cancels the controller's
 * timer, then posts unloadAdViews to the UI thread. unloadAdViews stops unless the web view and
 * both containers exist, then empties and hides the views, destroys the web view, notifies the
 * trackers and modal, and marks the controller unloaded.
 */
package app.mirevel

import android.view.View
import app.ad.manager.VisxAdController
import app.logging.Logger2

/**
 * AdCloser
 * Handles closing/unloading ad views and cleaning up all ad-related resources.
 */
object AdCloser {

    /**
     * Destroys all internal views and unloads the ad.
     */
    fun VisxAdController.closeAd() {
        if (isInterstitial) actionTracker.onInterstitialWillBeClosed()

        cancelTimer()

        // Android views may only be changed on the UI thread.
        runOnUiThread {
            unloadAdViews(this)
        }
    }

    fun unloadAdViews(vac: VisxAdController) {
        if (vac.webView == null || vac.adContainer == null) {
            return
        }

        if (vac.mraidContainer == null) {
            return
        }

        if (vac.mraidContainer!!.childCount > 0) vac.mraidContainer?.removeAllViews()

        vac.mraidContainer?.visibility = View.GONE

        if ((vac.adContainer?.childCount ?: 0) > 0) vac.adContainer?.removeAllViews()

        vac.adContainer?.visibility = View.GONE

        if (vac.webView != null) {
            vac.webView!!.loadUrl("about:blank")
            vac.webView?.visibility = View.GONE
            vac.webView?.destroy()
        }

        vac.actionTracker.onAdClosed()
        vac.internalTracker.onAdClosed()

        vac.onModalClosed()

        // With webView cleared, a repeated unload returns at the first guard, so trackers aren't
        // notified twice.
        vac.webView = null

        vac.isUnloaded = true;

        Logger2.info("Ad with auid:" + vac.adUnitId + " has been unloaded")
    }
}
