/*
 * Forwards every RecyclerView scroll callback to the understitial handler so the ad is
 * repositioned on each scroll step.
 */
package app.scroll

import androidx.recyclerview.widget.RecyclerView

class RecyclerScrollListener(val handler: UnderstitialHandler) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        handler.updatePosition()
    }
}
