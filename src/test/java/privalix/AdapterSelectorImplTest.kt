/*
 * Checks how the adapter selector walks a list of ads in order. An ad whose adapter class is
 * missing or is not an AdAdapter fails and fires its VAST error pixels with code 400. The first ad
 * whose adapter loads is selected. LoadingAdapter returns from loadAd at once and StalledAdapter
 * suspends until cancelled, giving a success and a load that never ends. When no ad loads, the
 * thrown exception lists each failed insertion id with its error.
 */
package privalix

import adserver.AdServer
import android.content.Context
import app.AppContextHolder
import app.ad2.Ad2
import app.ad2.AdLoadConfig
import app.ad2.AdRequestSettings
import app.DeviceInfo2
import app.error.AdPlaybackException
import app.error.AdTimeoutException
import com.callara.displaysdk.adadapter.AdAdapter
import feedback.AdEventTracker
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lifecycle.EventTracker
import lorvitor.OmSdkAdapter
import network.NetworkUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import reporting.AdLoadReporter
import uk.co.zalnovik.heartsfree.AdExample

// Adapters an ad of the tests names: one that loads at once, one that never finishes loading
class LoadingAdapter : AdAdapter() {
    override suspend fun loadAd(context: Context, ad: Ad2, loadReporter: AdLoadReporter, omSdkAdapter: OmSdkAdapter,
                                eventTracker: AdEventTracker, settings: AdRequestSettings, adLoadConfig: AdLoadConfig) {}
}

/**
 * awaitCancellation never returns, so only a timeout ends this load.
 */
class StalledAdapter : AdAdapter() {
    override suspend fun loadAd(context: Context, ad: Ad2, loadReporter: AdLoadReporter, omSdkAdapter: OmSdkAdapter,
                                eventTracker: AdEventTracker, settings: AdRequestSettings, adLoadConfig: AdLoadConfig) = awaitCancellation()
}

@RunWith(RobolectricTestRunner::class)
class AdapterSelectorImplTest {
    private val activity = AdExample.host()
    private val server = AdServer.start(null)

    @After
    fun tearDown() = server.close()

    private fun select(vararg ads: Ad2): AdapterSelection = runBlocking {
        AppContextHolder.setContext(activity)
        val settings = AdRequestSettings(activity, DeviceInfo2, NetworkUtils.currentConnectionType())
        val feedbackButton = web.WebAdController(activity, server.url(), logging.AdFeedbackLogger(), view.WebViewHolder(activity)) {}
        // Bounds each test at 2 s. The stalled case passes only when the selector throws its own
        // AdTimeoutException first, since this coroutine timeout raises a different exception.
        withTimeout(2000) {
            AdapterSelectorImpl(activity).selectAdapter(AdAdapter::class.java, ads.toList(), AdLoadReporter(), OmSdkAdapter.getInstance(),
                feedbackButton, settings, AdLoadConfig(EventTracker()))
        }
    }

    private fun ad(insertionId: String, adapter: String) =
        Ad2(insertionId = insertionId, adapterClassName = adapter, vastErrorPixels = listOf(server.url() + "/error/$insertionId/[ERRORCODE]"))

    @Test
    fun theFirstAdThatAnAdapterLoadsIsChosenAndEachFailureBeforeFiresItsErrorPixel() {
        val selection = select(ad("1", "privalix.NoSuchAdapter"), ad("2", "java.lang.String"), ad("3", LoadingAdapter::class.java.name),
            ad("4", LoadingAdapter::class.java.name))
        assertEquals("3", selection.selectedAd.insertionId)
        assertTrue(selection.selectedAdapter is LoadingAdapter)
        // Pixels are sent asynchronously, so the test waits up to 200 × 100 ms and sorts them
        // because their order is not fixed; only ads 1 and 2 send one.
        for (i in 0 until 200) if (server.requests().size < 2) AdExample.waitMs(100)
        assertEquals(listOf("GET /error/1/400 ", "GET /error/2/400 "), server.requests().sorted())
    }

    @Test
    fun withNoLoadableAdOrATimeoutTheErrorNamesEachAdThatFailed() {
        try {
            select(ad("1", "privalix.NoSuchAdapter"), ad("2", "java.lang.String"))
            fail()
        } catch (e: AdPlaybackException) {
            assertTrue(e.message!!.contains("- insertion id 1: app.error.AdRenderException: The ad whose insertion id is 1 wants to use the adapter class 'privalix.NoSuchAdapter'"))
            assertTrue(e.message!!.contains("- insertion id 2: app.error.AdRenderException: A class java.lang.String was received"))
        }
        try {
            select(ad("1", "privalix.NoSuchAdapter"), ad("2", StalledAdapter::class.java.name))
            fail()
        } catch (e: AdTimeoutException) {
            // The timeout names the stalled ad 2, and ad 1's earlier error follows in the per-ad
            // list.
            assertTrue(e.message!!.startsWith("Timeout hit while loading ad whose insertion id is 2\nPreviously encountered error per ad:\n- insertion id 1:"))
        }
    }
}
