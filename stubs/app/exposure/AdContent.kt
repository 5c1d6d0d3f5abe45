// Stand-in for the web-ad SDK's exposure thread (com.zendelia.visx): while the ad web view is shown, measures how
// much of it is visible, on the UI thread, a few times a second.
package app.exposure

import ads.visx.AdWebView
import app.ad.manager.VisxAdController
import app.visibility.ExposureTracker
import java.lang.ref.WeakReference

class AdContent(private val webView: AdWebView, private val managerRef: WeakReference<VisxAdController>) : Thread() {
    @Volatile
    var stopRequested = false
    internal var exposureTracker: ExposureTracker? = ExposureTracker()

    init {
        isDaemon = true
    }

    override fun run() {
        while (!stopRequested && managerRef.get() != null) {
            webView.post { if (!stopRequested) exposureTracker?.updateExposure(webView) }
            try {
                sleep(200)
            } catch (e: InterruptedException) {
                return
            }
        }
    }
}
