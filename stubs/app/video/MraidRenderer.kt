// Stand-in for the display SDK's missing MRAID renderer: loads the ad's HTML with the MRAID script into a web view
// (AdWebViewPresenter), tells the creative its placement, sizes and readiness through the MRAID bridge, passes the
// bridge's mraid:// calls and the viewability changes on, and measures the web view with an OM session.
package app.video

import android.content.Context
import android.view.View
import app.ad2.AdRequestSettings
import app.ad2.MraidAd
import app.mraid2.AdWebViewPresenter
import app.mraid2.MraidBridge
import app.mraid2.MraidMarkup
import feedback.AdEventTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lifecycle.EventTracker
import lorvitor.OmSdkAdapter
import reporting.AdLoadReporter
import sdk.display.MraidEnvironment
import viewability.ViewabilityStatus

class MraidRenderer(
    private val mraidAd: MraidAd,
    private val remoteLoggerManager: AdLoadReporter,
    private val lorviTorManager: OmSdkAdapter,
    private val adEventTracker: AdEventTracker?,
    private val configuration: SASAdRendererConfiguration,
    private val contextInfo: AdRequestSettings,
) : AdRenderer {
    internal lateinit var presenter: AdWebViewPresenter
    private lateinit var bridge: MraidBridge

    override val isVideo: Boolean = false

    override suspend fun render(context: Context): View {
        val markup = MraidMarkup(mraidAd.html, null).processedAdMarkup
        withContext(Dispatchers.Main) {
            presenter = AdWebViewPresenter(context, { url -> bridge.handleMraidUrl(url) })
            bridge = MraidBridge(presenter, this@MraidRenderer)
        }
        presenter.loadHtml(presenter.baseUrl, markup)
        return withContext(Dispatchers.Main) {
            val metrics = context.resources.displayMetrics
            val width = (metrics.widthPixels / metrics.density).toInt()
            val height = (metrics.heightPixels / metrics.density).toInt()
            bridge.setEnv("3.0", contextInfo.appInfo.bundleId, "", contextInfo.privacyInfo.isLimitAdTrackingEnabled, false)
            bridge.setPlacementType(configuration.mraidPlacementType)
            bridge.setScreenSize(width, height)
            bridge.setMaxSize(width, height)
            bridge.setDefaultPosition(0, 0, mraidAd.width ?: width, mraidAd.height ?: height)
            bridge.setCurrentPosition(0, 0, mraidAd.width ?: width, mraidAd.height ?: height)
            bridge.notifyReady()
            lorviTorManager.startSession(presenter.webView, null, false, false, remoteLoggerManager)?.onAdLoaded()
            presenter.webView
        }
    }

    override fun onAdLifecycleConfigured(adLifecycleController: EventTracker) {
        bridge.onAdLifecycleConfigured(adLifecycleController)
        adLifecycleController.listeners.add(object : NativeVideoAdRenderer.ViewabilityFunction {
            override fun onStatusChanged(status: ViewabilityStatus) = bridge.notifyViewabilityChanged(status)
        })
    }

    override fun onDestroy() {
        bridge.notifyClose()
        lorviTorManager.getSession(presenter.webView)?.finishSession()
        presenter.onDestroy()
    }
}
