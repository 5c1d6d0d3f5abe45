/*
 * Checks which renderer class DefaultAdRendererFactory picks for each kind of Ad2, with the other
 * constructor arguments fixed.
 */
package app.video

import app.DeviceInfo2
import app.ad2.Ad2
import app.ad2.AdRequestSettings
import app.error.AdRequestException
import lorvitor.OmSdkAdapterImpl
import network.NetworkUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import reporting.AdLoadReporter
import sdk.display.MraidEnvironment

@RunWith(RobolectricTestRunner::class)
class DefaultAdRendererFactoryTest {
    private val settings = AdRequestSettings(RuntimeEnvironment.getApplication(), DeviceInfo2, NetworkUtils.ConnectionType.NETWORK_CONNECTION_TYPE_WIFI)

    private fun rendererFor(ad: Ad2) = DefaultAdRendererFactory().createRenderer(ad, AdLoadReporter(), OmSdkAdapterImpl(), null,
        SASAdRendererConfiguration(MraidEnvironment.PlacementType.INLINE), settings).javaClass

    @Test
    fun htmlGoesToMraidAScriptToVpaidAVideoToTheNativePlayerAndNothingFails() {
        // HTML wins even when a video URL is also present.
        assertEquals(MraidRenderer::class.java, rendererFor(Ad2(html = "<div>ad</div>", videoUrl = "https://ads.example/ad.js")))
        // A .js URL goes to the VPAID renderer even with a query string after it.
        assertEquals(VpaidAdRenderer::class.java, rendererFor(Ad2(videoUrl = "https://ads.example/ad.js?v=2")))
        // An .mp4 with width and height goes to the native player; without a size it throws
        // AdRequestException instead.
        assertEquals(NativeVideoAdRenderer::class.java, rendererFor(Ad2(videoUrl = "https://ads.example/ad.mp4", width = 16, height = 9)))
        try {
            rendererFor(Ad2(videoUrl = "https://ads.example/ad.mp4"))
            throw AssertionError("no exception for a video without a size")
        } catch (e: AdRequestException) {
        }
    }
}
