// Stand-in for the web-ad SDK's understitial without an anchor view (com.zendelia.visx): a timer keeps the ad's web
// view at the part of the screen its container shows.
package app.scroll

import app.ad.manager.VisxAdController
import java.util.Timer

class ManualUnderstitialHandler {
    var timer: Timer? = null

    companion object {
        /** The web view is clipped to its container, which then shows a window onto the ad. */
        fun initViews(manager: VisxAdController) {
            manager.adContainer?.clipChildren = true
        }
    }
}
