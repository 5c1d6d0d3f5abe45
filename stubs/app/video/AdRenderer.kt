// Stand-ins for the display SDK's missing renderer interfaces: a renderer turns one ad into a view, is told its
// lifecycle controller, and is destroyed with the ad; the factory picks the renderer for an ad.
package app.video

import android.content.Context
import android.view.View
import app.ad2.Ad2
import app.ad2.AdRequestSettings
import feedback.AdEventTracker
import lifecycle.EventTracker
import lorvitor.OmSdkAdapter
import reporting.AdLoadReporter

interface ViewTracker {
    val isVideo: Boolean
    suspend fun render(context: Context): View
    fun onAdLifecycleConfigured(adLifecycleController: EventTracker)
    fun onDestroy()
}

interface AdRenderer : ViewTracker

interface AdRendererFactory {
    fun createRenderer(
        ad: Ad2,
        remoteLoggerManager: AdLoadReporter,
        lorviTorManager: OmSdkAdapter,
        adEventTracker: AdEventTracker?,
        rendererConfiguration: SASAdRendererConfiguration,
        contextInfo: AdRequestSettings,
    ): ViewTracker
}
