/*
 * Tests how the ad web view loads and how MRAID calls travel from the creative to lifecycle
 * events, under Robolectric, where page callbacks never fire by themselves. load() starts loadHtml
 * on the main dispatcher and runs the looper once so the web view exists. It then lets the caller
 * fire WebViewClient callbacks and pumps the looper for about half a second, returning the load's
 * exception, or null on success. The second test renders an MRAID ad the same way, then drives the
 * client's URL interception and matches its results against the tracker's events.
 */
package app.mraid2

import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.DeviceInfo2
import app.ad2.AdRequestSettings
import app.ad2.MraidAd
import app.video.MraidRenderer
import app.video.SASAdRendererConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lifecycle.EventTracker
import lorvitor.OmSdkAdapterImpl
import network.NetworkUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class MraidPresenterTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * A main-frame GET made with a user gesture; only the URL varies.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun load(presenter: AdWebViewPresenter, afterLoad: (WebView) -> Unit): Exception? {
        // Starts as a marker exception, so a load that never finishes fails the assertions instead
        // of passing as null.
        var result: Exception? = Exception("not finished")
        CoroutineScope(Dispatchers.Main).launch {
            result = try { presenter.loadHtml(presenter.baseUrl, "<div>ad</div>"); null } catch (e: Exception) { e }
        }
        ShadowLooper.idleMainLooper()
        afterLoad(presenter.webView as WebView)
        // Fifty looper runs with 10 ms sleeps between them give the load's coroutine time to
        // resume.
        for (i in 0 until 50) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        return result
    }

    @Test
    fun aLoadEndsWithThePageOrFailsOnAnErrorOfThePageItself() {
        val client = { view: WebView -> shadowOf(view).webViewClient }
        assertEquals(null, load(AdWebViewPresenter(context)) { client(it).onPageFinished(it, "") })
        val reloaded = AdWebViewPresenter(context)
        // The same presenter loaded twice, each load ending on its own page-finished callback.
        for (i in 1..2) assertEquals(null, load(reloaded) { client(it).onPageFinished(it, "") })
        val presenter = AdWebViewPresenter(context)
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "host not found"
        }
        // An error for a subresource is ignored; the error for the base URL fails the load with
        // the error's description as message.
        val failure = load(presenter) {
            client(it).onReceivedError(it, request("https://ads.example/image.png"), error)
            client(it).onReceivedError(it, request(presenter.baseUrl), error)
        }
        assertEquals("host not found", failure?.message)
    }

    @Test
    fun theCreativesMraidCallsReachTheAdsLifecycle() {
        val settings = AdRequestSettings(context, DeviceInfo2, NetworkUtils.ConnectionType.NETWORK_CONNECTION_TYPE_WIFI)
        val renderer = MraidRenderer(MraidAd("<div>ad</div>", 320, 50), AdLoadReporter(), OmSdkAdapterImpl(), null,
            SASAdRendererConfiguration(MraidEnvironment.PlacementType.INTERSTITIAL), settings)
        var view: android.view.View? = null
        CoroutineScope(Dispatchers.Main).launch { view = renderer.render(context) }
        ShadowLooper.idleMainLooper()
        val webView = renderer.presenter.webView as WebView
        val page = shadowOf(webView).lastLoadDataWithBaseURL
        // The page handed to the web view includes the MRAID script tag.
        assertTrue(page.data, page.data.contains("<script src=\"https://mobile.callara.example/mraid.js\"></script>"))
        // Finishing the page lets render() complete, and the creative is then told it is ready
        // through the bridge.
        shadowOf(webView).webViewClient.onPageFinished(webView, page.baseUrl)
        // Pumps the looper until render has returned a view, at most fifty times.
        for (i in 0 until 50) if (view == null) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        assertEquals("window.mraidbridge.notifyReadyEvent();", shadowOf(webView).lastEvaluatedJavascript)

        val events = mutableListOf<String>()
        EventTracker { events += it }.start(renderer, view!!)
        val client = shadowOf(webView).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mraid://expand")))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mraid://close")))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mraid://close")))
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://ads.example/landing")))
        assertEquals(listOf("expanded", "collapsed", "closed"), events)
    }
}
