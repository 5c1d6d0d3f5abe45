/*
 * Converts each RecyclerView scroll delta to dips, adds it to the shared
 * ReactiveScrollHelper.scrollStart total and, when an anchor view is set, passes the offsets, that
 * total and the delta to mraid.visxOnScroll.
 */
package app.scroll

import androidx.recyclerview.widget.RecyclerView
import app.ad.manager.VisxAdController
import app.layout.LayoutUtils

class RecyclerScrollListener2(
    val manager: VisxAdController,
    val offsetX: Int,
    val offsetY: Int
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        ReactiveScrollHelper.scrollStart += LayoutUtils.pixelsToDips(dy, manager.context)
        if(manager.viewElement != null)
            manager.webView?.runJs("mraid.visxOnScroll($offsetX, $offsetY, " +
                    ReactiveScrollHelper.scrollStart + ", " +
                    LayoutUtils.pixelsToDips(dy, manager.context) + ");")
    }
}
