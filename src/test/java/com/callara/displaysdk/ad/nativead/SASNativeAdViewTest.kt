/*
 * Checks the native ad view end to end. fetch hosts a view in an activity, points the SDK at a
 * local server with the chosen answer or none, records the listener's callbacks in events, and
 * waits up to about 20 s for the first one. It then hands the server and the view to the test's
 * check while the server is still open. A filled answer puts the ad info and then the assets into
 * events, which the first test reads by index. No fill puts a single exception there. use closes
 * the server when check returns or throws.
 */
package com.callara.displaysdk.ad.nativead

import adserver.AdServer
import android.os.Looper
import android.view.View
import app.AppContextHolder
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASNativeAdAssets
import java.io.File
import model.AdPlacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import uk.co.zalnovik.heartsfree.AdExample

@RunWith(RobolectricTestRunner::class)
class SASNativeAdViewTest {
    /**
     * Holds mixed types: a SASAdInfo followed by SASNativeAdAssets on load, a SASException on
     * failure, and strings for click and close.
     */
    private val events = mutableListOf<Any>()
    private val placement = AdPlacement(1234, 5678, 91)

    // A native ad view in a host activity fetches an ad from a server answering with this file (or no fill)
    private fun fetch(answer: File?, check: (AdServer, SASNativeAdView) -> Unit) {
        val activity = AdExample.host()
        AppContextHolder.setContext(activity)
        AdServer.start(answer).use { server ->
            System.setProperty("sas.url", server.url())
            System.setProperty("sas.config.url", server.url() + "/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER")
            val adView = SASNativeAdView(activity)
            AdExample.content.addView(adView)
            adView.setNativeAdListener(object : SASNativeAdView.NativeAdListener {
                override fun onNativeAdLoaded(sasAdInfo: SASAdInfo, sasNativeAdAssets: SASNativeAdAssets) {
                    events += sasAdInfo
                    events += sasNativeAdAssets
                }
                override fun onNativeAdFailedToLoad(exception: SASException) { events += exception }
                override fun onNativeAdClicked() { events += "clicked" }
                override fun onNativeAdRequestClose() { events += "close" }
            })
            adView.fetchAd(placement)
            // Stops at the first event. On success both info and assets are added in the same
            // callback, so both are present once the loop ends.
            for (i in 0 until 200) if (events.isEmpty()) AdExample.waitMs(100)
            check(server, adView)
        }
    }

    @Test
    fun aFetchedNativeAdHandsItsAssetsToTheListenerAndShowsThemAndATapOpensItsLink() =
        fetch(File("src/test/resources/ads/sas-native.json")) { server, adView ->
            val info = events[0] as SASAdInfo
            val assets = events[1] as SASNativeAdAssets
            assertEquals("9001", info.insertionId)
            // A native ad reports -1.0 rather than a ratio from its sizes, as SASAdInfoTest also
            // checks.
            assertEquals(-1.0, info.aspectRatio!!, 0.0)
            assertEquals("Hearts Masters", assets.title)
            assertEquals("Install", assets.callToAction)
            assertEquals(4.5, assets.rating!!, 0.0)
            assertEquals(server.url() + "/icon.png", assets.iconImage?.url)
            assertEquals(1200, assets.mainView?.width)
            assertEquals(placement, adView.getAdPlacement())
            val shown = ArrayList<View>()
            adView.findViewsWithText(shown, "Hearts Masters", View.FIND_VIEWS_WITH_TEXT)
            (shown.single().parent as View).performClick()
            // Robolectric records the activity the click started; its data must be the ad's click
            // URL on this server.
            val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(server.url() + "/click", opened.dataString)
            // The clicked callback is only seen after the main looper runs its pending work.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("clicked", events.last())
            adView.destroy()
            // destroy clears the view's placement.
            assertNull(adView.getAdPlacement())
        }

    @Test
    fun noFillFailsTheFetchWithTheLoadingError() =
        fetch(null) { _, adView ->
            assertEquals(SASException.Type.AD_LOADING_ERROR, (events.single() as SASException).type)
            // A failed fetch leaves no placement on the view.
            assertNull(adView.getAdPlacement())
        }
}
