/*
 * Animator listener that hides the companion's container, web view and close button once an
 * animation ends; start, cancel and repeat do nothing.
 */
package app.scroll

import android.animation.Animator
import android.view.View

class HideViewsListener(val context: CompanionHandler) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        context.container?.visibility = View.INVISIBLE
        context.webView?.visibility = View.INVISIBLE
        context.closeButton.visibility = View.INVISIBLE
    }

    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
