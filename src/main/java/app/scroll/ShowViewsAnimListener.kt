/*
 * Animator listener that makes the companion's container, web view and close button visible when
 * an animation starts; end, cancel and repeat do nothing.
 */
package app.scroll

import android.animation.Animator
import android.view.View

class ShowViewsAnimListener(val owner: CompanionHandler) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        owner.container?.visibility = View.VISIBLE
        owner.webView?.visibility = View.VISIBLE
        owner.closeButton.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(p0: Animator) {}
    override fun onAnimationCancel(p0: Animator) {}
    override fun onAnimationRepeat(p0: Animator) {}
}
