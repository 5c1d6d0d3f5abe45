// Stand-in for the web-ad SDK's scroll adjuster (com.zendelia.visx): shifts the ad's web view by the given offset,
// with the timer that drives it.
package app.scroll

import app.ad.manager.VisxAdController
import java.util.Timer

class LoaderDelegate {
    var logo: Timer? = null

    fun adjustScroll(offset: Float, manager: VisxAdController) {
        manager.webView?.let { webView -> webView.post { webView.y = offset } }
    }
}
