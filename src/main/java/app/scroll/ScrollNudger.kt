/*
 * Nudges a scrollable view down by one pixel 150 ms after scheduleScroll is called, which produces
 * a scroll event on that view.
 */
package app.scroll

import android.view.View
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.ad.manager.VisxAdController
import app.logging.Logger2
import java.util.TimerTask

object ScrollNudger {

    /**
     * Any error from the scroll is logged instead of propagating.
     */
    private class ScrollTask(val view: View) : TimerTask() {
        /**
         * Errors from the scroll are logged and not rethrown.
         */
        override fun run() {
            try {
                view.scrollBy(0, 1)
            } catch (t: Throwable) {
                Logger2.warn("VJ_TEST $t")
            }
        }
    }

    @JvmStatic
    fun checkManager(manager: VisxAdController){
    }

    fun scheduleScroll(view: View) {

        // Only ScrollViews, NestedScrollViews and RecyclerViews that have children are nudged; for
        // any other view the call does nothing.
        if (view is ScrollView || view is NestedScrollView ||
            (view is RecyclerView && view.childCount > 0)) {
            // The task's run() is called from the view's postDelayed callback, so it runs on the
            // view's UI thread and not on a Timer.
            view.postDelayed({ ScrollTask(view).run() }, 150)
        }

    }
}
