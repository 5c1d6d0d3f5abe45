// Stand-in for the web-ad SDK's sticky layout listener (com.zendelia.visx): places the sticky ad after each layout.
package app.scroll

import android.view.ViewTreeObserver

class StickyLayoutListener(private val handler: StickyHandler) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        handler.positionStickyAd()
    }
}
