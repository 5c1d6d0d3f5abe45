// Stand-in for the web-ad SDK's grid scroll listener (com.zendelia.visx): moves the understitial ad as a GridView scrolls.
package app.scroll

import android.widget.AbsListView

class GridScrollListener(val handler: UnderstitialHandler) : AbsListView.OnScrollListener {
    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        handler.updatePosition()
    }
}
