// Stand-in for the web-ad SDK's understitial timer task (com.zendelia.visx): keeps the web view pinned to the top of
// the screen while its container scrolls through it.
package app.scroll

import app.ad.manager.VisxAdController
import java.util.TimerTask

class UnderstitialUpdateTask(private val handler: ManualUnderstitialHandler, private val manager: VisxAdController) : TimerTask() {
    override fun run() {
        val container = manager.adContainer ?: return cancel().let { }
        container.post {
            val location = IntArray(2)
            container.getLocationOnScreen(location)
            manager.webView?.y = (-location[1]).coerceIn(0, maxOf(0, (manager.webView?.height ?: 0) - container.height)).toFloat()
        }
    }
}
