/*
 * Measures how much of an ad web view is visible on screen and reports changes to the ad's MRAID
 * script through exposureChange calls. updateExposure stores the clamped percentage. Only when it
 * differs from the last reported value, or forceReport is set, does it pass the value to the view
 * and send the visible rectangle converted to dips.
 */
package app.visibility

import android.graphics.Point
import android.graphics.Rect
import ads.visx.AdWebView
import app.layout.LayoutUtils
import app.scroll.ScrollParentFinder

internal class ExposureTracker {


    var exposedPercentage = 0.0
    /**
     * Holds the unclamped ratio, which can exceed 100. It is not updated when the view is not
     * visible.
     */
    var rawPercentage = 0.0
    var forceReport = false
    /**
     * NaN differs from every value, so the first non-NaN measurement always counts as a change.
     */
    var lastReportedPercentage = Double.NaN
    fun isExposureChanged(): Boolean {
        return exposedPercentage != lastReportedPercentage
    }

    // Vertical offset of the ad view relative to its parent view on screen, in pixels.
    private fun getAdViewTopInFrame(visxAdView: AdWebView): Int {
        val adLocation = IntArray(2)
        val parentLocation = IntArray(2)
        visxAdView.getLocationOnScreen(adLocation)
        // When no scroll parent is found, parentLocation stays at zero and the offset is measured
        // from the screen top.
        ScrollParentFinder.findScrollParent(visxAdView)?.getLocationOnScreen(parentLocation)
        val x = (adLocation[0] - parentLocation[0]).toFloat()
        val y = (adLocation[1] - parentLocation[1]).toFloat()
        return Point(x.toInt(), y.toInt()).y
    }

    fun updateExposure(visxAdView: AdWebView){
        var exposedPercentage: Double
        var exposedRect: Rect
        val visibilityResult = Rect()
        if (visxAdView.getGlobalVisibleRect(visibilityResult)) {
            // For example, a visible 100x50 rect of a 100x100 view gives 50.0. A zero-sized view
            // yields NaN or infinity, and a NaN result skips reporting below.
            exposedPercentage = (visibilityResult.height() * visibilityResult.width()).toDouble() / (visxAdView.height * visxAdView.width) * 100.0
            rawPercentage = exposedPercentage
            if (exposedPercentage >= 100.0) {
                exposedPercentage = 100.0
            }
        } else {
            exposedPercentage = 0.0
        }
        this.exposedPercentage = exposedPercentage

        if (!exposedPercentage.isNaN() && (isExposureChanged() || forceReport)) {
            lastReportedPercentage = exposedPercentage
            visxAdView.setExposedPercentage(lastReportedPercentage)
            val r = Rect()
            visxAdView.getLocalVisibleRect(r)
            exposedRect = r
            // At zero exposure the rectangle is sent as null and no position is computed.
            if (this.exposedPercentage.toDouble() == 0.0) {
                visxAdView.runJs("mraid.exposureChange(" + this.exposedPercentage + ", null, null);")
                return
            }
            // A negative top means the view starts above its scroll parent's top edge, so y is
            // reported as 0.
            if (LayoutUtils.pixelsToDips(getAdViewTopInFrame(visxAdView), visxAdView
                            .context) < 0) {
                visxAdView.runJs("mraid.exposureChange(" +
                        exposedPercentage +
                        ", {'x':" +
                        LayoutUtils.pixelsToDips(exposedRect.left, visxAdView.context) +
                        ", 'y':" +
                        0 +
                        ", 'width':" +
                        LayoutUtils.pixelsToDips(exposedRect.width(), visxAdView.context) +
                        ", 'height':" +
                        LayoutUtils.pixelsToDips(exposedRect.height(), visxAdView.context) +
                        "}, null);")
            } else {
                // Otherwise y is the view's top offset within its scroll parent, in dips.
                visxAdView.runJs("mraid.exposureChange(" +
                        exposedPercentage +
                        ", {'x':" +
                        LayoutUtils.pixelsToDips(exposedRect.left, visxAdView.context) +
                        ", 'y':" +
                        LayoutUtils.pixelsToDips(
                                getAdViewTopInFrame(visxAdView),
                                visxAdView.context) +
                        ", 'width':" +
                        LayoutUtils.pixelsToDips(exposedRect.width(), visxAdView.context) +
                        ", 'height':" +
                        LayoutUtils.pixelsToDips(exposedRect.height(), visxAdView.context) +
                        "}, null);")
            }
        }
    }
}
