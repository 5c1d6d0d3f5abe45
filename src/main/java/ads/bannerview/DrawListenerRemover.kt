/*
 * Draw listener that, on each draw, schedules its own removal from the ad view's tree observer. If
 * the layout view was measured under 50 pixels tall, it makes that view fill its parent.
 */
package ads.bannerview

import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

class DrawListenerRemover(
    private val owner: AdContainer
) : ViewTreeObserver.OnDrawListener {

    companion object {

        private fun removeDrawListener(owner: AdContainer, listener: ViewTreeObserver.OnDrawListener) {
            val adView = owner.adView ?: return
            adView.viewTreeObserver.removeOnDrawListener(listener)
        }
    }

    override fun onDraw() {
        val adView = owner.adView
        if (adView != null) {
            // Removal is posted rather than done inline, because a ViewTreeObserver throws if a
            // draw listener is removed while onDraw is being dispatched.
            adView.post { removeDrawListener(owner, this) }
        }

        // Stretch the layout view to its parent when it was measured too short
        val layoutView = owner.layoutView
        if (layoutView != null) {
            // Example: a layout view measured 30 px high gets MATCH_PARENT for both width and
            // height, while one measured 50 px or more is left as it is.
            if (layoutView.measuredHeight < 50) {
                owner.layoutView!!.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }
    }
}
