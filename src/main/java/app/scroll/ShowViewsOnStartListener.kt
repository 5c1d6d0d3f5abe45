/*
 * Shows the companion's container, web view and close button as soon as an animation starts, so
 * they stay visible for its whole run; the other callbacks are ignored.
 */
package app.scroll

import android.animation.Animator
import android.view.View

class ShowViewsOnStartListener(
    val owner: CompanionHandler
) : Animator.AnimatorListener {
    override fun onAnimationStart(unused: Animator) {
        owner.container?.visibility = View.VISIBLE
        owner.webView?.visibility = View.VISIBLE
        owner.closeButton.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(unused: Animator) {}
    override fun onAnimationCancel(unused: Animator) {}
    override fun onAnimationRepeat(unused: Animator) {}
}
