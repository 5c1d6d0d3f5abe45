/*
 * Robolectric tests that load a web ad through VisxExamples from a local AdServer serving the
 * banner page, then move it into the SDK's expand, interstitial and landing-page activities. Each
 * test checks which activity is resumed, where the ad view sits and the controller's AdState.
 * Setup opens the host activity before the server starts; teardown closes the HTTPS front when
 * VisxExamples opened one, then the server.
 */
package uk.co.zalnovik.heartsfree.ads

import adserver.AdServer
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import app.ad.manager.VisxAdController
import com.zendelia.visx.sdk.adview.modal.VisxExpandAdModalActivity
import com.zendelia.visx.sdk.adview.modal.VisxInterstitialActivity
import com.zendelia.visx.sdk.adview.modal.VisxLandingPageModal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.dialog.AdState
import uk.co.zalnovik.heartsfree.AdExample
import java.io.File

/** The web-ad SDK's activities: the expanded ad, the interstitial and the landing page. */
@RunWith(RobolectricTestRunner::class)
class VisxActivitiesTest {
    @Before
    fun host() {
        AdExample.host()
        // A new server for each test, so every test loads the ad fresh.
        AdExample.server = AdServer.start(File("src/test/resources/ads/visx-banner.html"))
    }

    @After
    fun stop() {
        // front is nullable, since only some runs open it; the safe call skips it then.
        VisxExamples.front?.close()
        AdExample.server.close()
    }

    /**
     * isInterstitial must be set before startAdRequest so the request is made for that kind of ad.
     */
    private fun loaded(interstitial: Boolean = false): VisxAdController {
        val controller = VisxExamples.controller()
        controller.isInterstitial = interstitial
        controller.startAdRequest()
        VisxExamples.load(controller)
        return controller
    }

    @Test
    fun expandMovesTheAdIntoItsActivityAndCloseBringsItBack() {
        val controller = loaded()
        VisxExamples.call(controller, "expand", emptyList())
        // The 300 ms lets the looper start the expand activity before resumed() is read.
        AdExample.waitMs(300)
        assertTrue(VisxExamples.resumed() is VisxExpandAdModalActivity)
        assertEquals("VisxExpandAdModalActivity", VisxExamples.shownIn(controller))
        assertEquals(AdState.EXPANDED, controller.adState)
        VisxExamples.call(controller, "close", emptyList())
        AdExample.waitMs(300)
        // After close the ad view is back in the host activity and the state is DEFAULT again.
        assertEquals("Host", VisxExamples.shownIn(controller))
        assertEquals(AdState.DEFAULT, controller.adState)
    }

    @Test
    fun interstitialShowsFullScreenAndClosesOnBack() {
        val controller = loaded(interstitial = true)
        controller.e()
        AdExample.waitMs(300)
        val activity = VisxExamples.resumed()
        assertTrue(activity is VisxInterstitialActivity)
        assertEquals("VisxInterstitialActivity", VisxExamples.shownIn(controller))
        (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        AdExample.waitMs(300)
        assertTrue(activity.isFinishing)
        assertEquals(AdState.HIDDEN, controller.adState)
    }

    @Test
    fun landingPageShowsTheLinkAndOnlyCloseActs() {
        val controller = loaded()
        // A link with no scheme; the assertion below expects the page to be loaded over https.
        VisxExamples.call(controller, "openInAppView", listOf("//shop.example/landing"))
        AdExample.waitMs(300)
        val landing = VisxExamples.resumed()
        assertTrue(landing is VisxLandingPageModal)
        // The modal's content root holds the WebView at index 0 and a button bar at index 1.
        val root = landing.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        assertEquals("https://shop.example/landing", shadowOf(root.getChildAt(0) as WebView).lastLoadedUrl)
        val bar = root.getChildAt(1) as ViewGroup
        assertEquals(4, bar.childCount)
        // The first three buttons must leave the modal open; only the fourth closes it.
        for (i in 0 until 3) bar.getChildAt(i).performClick()
        assertFalse(landing.isFinishing)
        bar.getChildAt(3).performClick()
        assertTrue(landing.isFinishing)
    }
}
