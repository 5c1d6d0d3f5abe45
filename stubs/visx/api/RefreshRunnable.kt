// Stand-in for the web-ad SDK's request runnable (com.zendelia.visx): sends the controller's ad request.
package visx.api

import app.ad.manager.VisxAdController

class RefreshRunnable(private val manager: VisxAdController) : Runnable {
    override fun run() {
        manager.sendAdRequest()
    }
}
