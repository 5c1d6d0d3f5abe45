/*
 * Robolectric tests of the web-ad SDK's WebView and its MRAID bridge, on a page served by a local
 * AdServer. Setup loads the ad through VisxExamples; each test then calls bridge methods by name
 * and checks the controller's AdState, the intents collected in StartGame.opened, dialogs and the
 * scripts sent back to the page. Calls with bad arguments must change nothing. The tree walker
 * test checks which views the measurement library visits before and after a session call.
 */
package uk.co.zalnovik.heartsfree.ads

import adserver.AdServer
import android.content.Intent
import android.provider.CalendarContract
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.ad.manager.VisxAdController
import com.iab.omid.library.yoc.processor.ChildViewWalker
import com.iab.omid.library.yoc.processor.RootViewWalker
import com.iab.omid.library.yoc.processor.ViewVisitor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import ui.dialog.AdState
import uk.co.zalnovik.heartsfree.AdExample
import uk.co.zalnovik.heartsfree.StartGame
import java.io.File
import java.time.Instant

/** The web-ad SDK's web view, its page-ready sequence and the MRAID bridge calls of a page. */
@RunWith(RobolectricTestRunner::class)
class VisxBridgeTest {
    /**
     * Set in load() before every test.
     */
    private lateinit var controller: VisxAdController

    @Before
    fun load() {
        AdExample.host()
        // Cleared so last() and the size checks in each test see only that test's intents.
        StartGame.opened.clear()
        AdExample.server = AdServer.start(File("src/test/resources/ads/visx-bridge.html"))
        // Served so the playVideo call has a real URL on the local server.
        AdExample.server.put("/video.mp4", File("src/test/resources/ads/visx-video.mp4"))
        controller = VisxExamples.controller()
        controller.startAdRequest()
        VisxExamples.load(controller)
    }

    @After
    fun stop() {
        VisxExamples.front?.close()
        AdExample.server.close()
    }

    /**
     * Passes the vararg strings as a list of arguments to the named bridge method and returns its
     * answer.
     */
    private fun call(name: String, vararg args: String) = VisxExamples.call(controller, name, args.toList())

    @Test
    fun pageLoadsWithMraidFromTheAssetsAndTheReadySequence() {
        // The response the web view's client serves for the page's mraid request: the app's own
        // asset script as JavaScript.
        val mraid = VisxExamples.mraidScript(controller)!!
        assertEquals("application/javascript", mraid.mimeType)
        assertEquals(File("src/main/assets/visx/mraid.js").readText(), mraid.data.bufferedReader().readText())
        val webView = controller.webView as WebView
        val other = request("https://cdn.example/mraid.js")
        // A null result means the WebView loads the URL itself, so only the SDK's own mraid
        // request is answered from the assets.
        assertNull(shadowOf(webView).webViewClient.shouldInterceptRequest(webView, other))
        assertEquals(AdState.DEFAULT, controller.adState)
        assertTrue(AdExample.callbacks.any { it.startsWith("onAdLoadingFinished") })
        assertTrue(controller.getInitScript().startsWith("window.MRAID_ENV = {version: '3.0'"))
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun bridgeCallsActAndAnswer() {
        assertEquals("{\"width\":320, \"height\": 50}", call("getMaxSize"))
        assertEquals("{\"orientation\":\"portrait\", \"locked\": false}", call("getCurrentAppOrientation"))
        // "-1" is what the bridge answers when no location is given.
        assertEquals("-1", call("getLocation"))

        call("open", "https://shop.example/landing?item=42")
        AdExample.waitMs(100)
        assertEquals("https://shop.example/landing?item=42", StartGame.opened.last().dataString)
        assertTrue(AdExample.callbacks.containsAll(listOf("onAdClicked", "onAdLeftApplication", "onLandingPageOpened true")))

        VisxExamples.calendarApp()
        // "confirmed" must become Events.STATUS 1 (STATUS_CONFIRMED), and the frequency JSON
        // {"frequency":"daily"} the rule FREQ=DAILY.
        call("createCalendarEvent", "{}", "The club final", "Card room", "confirmed", "Hearts final",
            "2026-12-24T18:00:00+00:00", "2026-12-24T20:00:00+00:00", "{\"frequency\":\"daily\"}", "opaque", "")
        AdExample.waitMs(100)
        val event = StartGame.opened.last()
        assertEquals(Intent.ACTION_INSERT, event.action)
        assertEquals("Hearts final", event.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals("FREQ=DAILY", event.getStringExtra(CalendarContract.Events.RRULE))
        assertEquals(1, event.getIntExtra(CalendarContract.Events.STATUS, -1))
        // Start 18:30 at +05:30 is 13:00 UTC, so the begin time must be that instant in epoch ms.
        // With no end and no rule the call must still go through, and "transparent" maps to
        // AVAILABILITY_FREE.
        call("createCalendarEvent", "{}", "The club final", "Card room", "confirmed", "Hearts final",
            "2026-12-24T18:30:00+05:30", "", "", "transparent", "")
        AdExample.waitMs(100)
        assertEquals(Instant.parse("2026-12-24T13:00:00Z").toEpochMilli(), StartGame.opened.last().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(CalendarContract.Events.AVAILABILITY_FREE, StartGame.opened.last().getIntExtra(CalendarContract.Events.AVAILABILITY, -1))

        call("playVideo", AdExample.server.url() + "/video.mp4")
        AdExample.waitMs(100)
        assertEquals("video/mp4", StartGame.opened.last().type)

        // Width and height in dp, anchored top-right, with zero offsets and off-screen placement
        // not allowed.
        call("setResizeProperties", "300", "100", "top-right", "0", "0", "false")
        call("resize")
        AdExample.waitMs(100)
        assertEquals(AdState.RESIZED, controller.adState)
        assertEquals(450 to 150, controller.adContainer!!.layoutParams.let { it.width to it.height })
        // Close steps back one state at a time: from RESIZED or EXPANDED to DEFAULT, and from
        // DEFAULT to HIDDEN.
        call("close")
        AdExample.waitMs(100)
        assertEquals(AdState.DEFAULT, controller.adState)
        call("expand")
        AdExample.waitMs(100)
        assertEquals(AdState.EXPANDED, controller.adState)
        call("close")
        AdExample.waitMs(100)
        assertEquals(AdState.DEFAULT, controller.adState)
        call("close")
        AdExample.waitMs(100)
        assertEquals(AdState.HIDDEN, controller.adState)
    }

    @Test
    fun storePictureAsksThenSaves() {
        AdExample.server.put("/picture.png", File("src/test/resources/ads/image.png"))
        call("storePicture", AdExample.server.url() + "/picture.png")
        AdExample.waitMs(100)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Do you want to save this picture to your device?", shadowOf(dialog).message)
        // The save starts only once the positive button is pressed.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // The download runs off the main thread, so the test polls until a script about
        // storePicture reaches the page.
        VisxExamples.waitFor { VisxExamples.lastScript(controller)!!.contains("storePicture") }
        // The page must get an error event naming storePicture with a no-external-storage message.
        assertTrue(VisxExamples.lastScript(controller)!!.contains("'error', {\"action\":\"storePicture\",\"message\":\"No external storage"))
    }

    @Test
    fun callsMissingTheirArgumentsAreRefused() {
        VisxExamples.calendarApp()
        val before = StartGame.opened.size
        // Each call lacks a required argument or has a bad one (no start time, an empty URL, a
        // width that is not a number), so none of them may open an intent, show a dialog, resize
        // the ad or count as a click.
        call("createCalendarEvent", "{}", "no start", "", "", "Hearts final", "", "", "", "", "")
        call("openInAppView", "")
        call("storePicture", "")
        call("setResizeProperties", "wide", "100", "top-right", "0", "0", "false")
        call("resize")
        AdExample.waitMs(100)
        assertEquals(before, StartGame.opened.size)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(AdState.DEFAULT, controller.adState)
        assertTrue(AdExample.callbacks.none { it == "onAdClicked" })
    }

    @Test
    fun treeWalkerVisitsTheWindowOfEachStartedSession() {
        val webView = controller.webView!!
        val visited = ArrayList<android.view.View>()
        val walker = RootViewWalker(ChildViewWalker())
        // The visitor records every view the walker visits from the web view's root.
        walker.traverse(webView.rootView, org.json.JSONObject(), ViewVisitor { view, _, _, _ -> visited.add(view) }, false, true)
        assertTrue(visited.contains(webView.rootView))
        // The view info reports the same width as the web view.
        assertEquals(webView.width, ChildViewWalker().getViewInfo(webView).getInt("width"))
        controller.omSession!!.b()
        visited.clear()
        walker.traverse(webView.rootView, org.json.JSONObject(), ViewVisitor { view, _, _, _ -> visited.add(view) }, false, true)
        assertTrue(!visited.contains(webView.rootView))
    }

    /**
     * The smallest WebResourceRequest the client needs: a GET for a subresource with no headers,
     * no gesture and no redirect.
     */
    private fun request(url: String): WebResourceRequest = object : WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
