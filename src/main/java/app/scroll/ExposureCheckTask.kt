/*
 * A timer task that reads the ad WebView's exposure percentage and asks the LoaderDelegate to
 * scroll by an amount that brings the ad fully into view; it does nothing while the exposure is
 * zero or unknown.
 */
package app.scroll

import android.graphics.Rect
import app.ad.manager.VisxAdController
import app.layout.LayoutUtils
import java.util.TimerTask

class ExposureCheckTask(private val handler  : LoaderDelegate,
                        private val manager  : VisxAdController) : TimerTask() {

    override fun run() {

        //Forces scroll to 0 if ad is fully visible (EC=100), in case it's 0 < EC < 100,
        //it adjusts by the visible offset of the ad
        if (manager.webView?.exposureChange ?: 0.0 <= 0.0) return

        if (manager.webView?.exposureChange == 100.0) {
            handler.adjustScroll(0.0f, manager)
            return
        }

        val adRect = Rect()
        manager.adContainer?.getLocalVisibleRect(adRect)

        val adTop = adRect.top.toFloat()
        val adBottom = adRect.bottom.toFloat()

        val loc = IntArray(2)
        manager.adContainer?.getLocationInWindow(loc)
        val adAbove = loc[1]

        // A positive local top means the top of the ad is clipped, so the view scrolls by that
        // many pixels.
        if(adTop > 0) {
            handler.adjustScroll(adTop, manager)
            return
        }

        // Otherwise, if the ad's window top lies within its visible rectangle, the clipped bottom
        // part is scrolled back as a negative amount: the WebView height minus the visible bottom.
        if(adAbove <= LayoutUtils.getGlobalVisibleRect(manager.adContainer).bottom) {
            handler.adjustScroll(-((manager.webView?.height ?: 0) - adBottom), manager)
            return
        }
    }
}
