/*
 * Renders a VPAID ad whose page loads the creative's script. It then feeds events through the
 * JavaScript interface that the renderer registers as vpaidBridge and checks how the tracker names
 * them. idle() pumps the main looper twenty times with short sleeps, giving the render coroutine
 * and any posted work the chance to run.
 */
package app.video

import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import app.ad2.Ad2
import app.ad2.VpaidAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lifecycle.EventTracker
import lorvitor.OmSdkAdapterImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import reporting.AdLoadReporter
import sdk.display.MraidEnvironment

@RunWith(RobolectricTestRunner::class)
class VpaidAdRendererTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun idle() {
        for (i in 0 until 20) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
    }

    @Test
    fun theCreativesVpaidEventsReachTheTrackerAndBackClosesTheAd() {
        val ad = VpaidAd.create(Ad2(videoUrl = "https://ads.example/creative.js", clickUrl = "https://ads.example/landing"))
        val renderer = VpaidAdRenderer(ad, AdLoadReporter(), OmSdkAdapterImpl(), null, SASAdRendererConfiguration(MraidEnvironment.PlacementType.INTERSTITIAL))
        var view: View? = null
        CoroutineScope(Dispatchers.Main).launch { view = renderer.render(context) }
        idle()
        val webView = renderer.presenter.webView as WebView
        val page = shadowOf(webView).lastLoadDataWithBaseURL
        assertTrue(page.data, page.data.contains("<script src=\"https://ads.example/creative.js\"></script>"))
        // Finishing the page lets render() return the view.
        shadowOf(webView).webViewClient.onPageFinished(webView, page.baseUrl)
        idle()

        val events = mutableListOf<String>()
        EventTracker(clickUrl = "https://ads.example/landing") { events += it.substringBefore(" at ") }.start(renderer, view!!)
        val bridge = shadowOf(webView).getJavascriptInterface("vpaidBridge") as VpaidAdRenderer.Bridge
        // AdUnknown adds nothing to the events.
        listOf("AdLoaded" to "", "AdVideoStart" to "", "AdVideoFirstQuartile" to "", "AdPaused" to "", "AdPlaying" to "",
            "AdClickThru" to "", "AdVideoComplete" to "", "AdUnknown" to "").forEach { (name, data) -> bridge.onEvent(name, data) }
        idle()
        // LOADED is removed and checked apart, so its place in the list does not matter.
        assertTrue(events.toString(), events.remove("LOADED"))
        // A back key-up is consumed by the ad view and closes the ad.
        assertTrue(view!!.onKeyPreIme(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        idle()
        // AdPaused and AdPlaying become PAUSE and RESUME, and AdClickThru gives both clicked and
        // CLICK.
        assertEquals(listOf("START", "FIRST_QUARTILE", "PAUSE", "RESUME", "clicked", "CLICK", "COMPLETE", "closed"), events)
    }
}
