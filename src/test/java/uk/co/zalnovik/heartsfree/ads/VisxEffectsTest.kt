/*
 * Checks the web-ad SDK's placement effects (sticky, understitial, branded takeover) against
 * canned ad answers in a Robolectric host activity. Most tests follow the same order: set up the
 * host, start the ad server, build a controller through VisxExamples, then request and load. The
 * server must start before the controller because controller() points its https front at the
 * server's URL. The shared server and front live in AdExample and VisxExamples, and they are
 * closed after every test.
 */
package uk.co.zalnovik.heartsfree.ads

import adserver.AdServer
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.ad.VisxAdContainer
import app.ad.manager.VisxAdController
import app.layout.LayoutParamsHelper
import app.scroll.StickyHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.zalnovik.heartsfree.AdExample
import java.io.File

/** The web-ad SDK's placement effects in an app's scrolling feed: sticky, understitial, branded takeover. */
@RunWith(RobolectricTestRunner::class)
class VisxEffectsTest {
    /**
     * Runs after every test, including ones that start their own server, so no front or server
     * carries over into the next test.
     */
    @After
    fun stop() {
        VisxExamples.front?.close()
        AdExample.server.close()
    }

    /**
     * The scroll feed is built before startAdRequest, so the scroll view is already the ad's
     * anchor when the answer's effect is applied.
     */
    private fun loaded(answer: String): Pair<VisxAdController, android.widget.ScrollView> {
        AdExample.host()
        AdExample.server = AdServer.start(File("src/test/resources/ads/$answer"))
        val controller = VisxExamples.controller()
        val scroll = VisxExamples.feed(controller)
        controller.startAdRequest()
        VisxExamples.load(controller)
        return controller to scroll
    }

    /**
     * Returns the second entry of getLocationOnScreen, the y position. A null view throws here, so
     * a missing container fails the test instead of being skipped.
     */
    private fun screenY(view: android.view.View?): Int = IntArray(2).also { view!!.getLocationOnScreen(it) }[1]

    @Test
    fun stickyAdLeavesTheFeedAndStaysAtTheBottomWhileItScrolls() {
        val (controller, scroll) = loaded("visx-sticky.json")
        assertTrue(controller.isSticky)
        // The ad container is no longer a child of its branding wrapper, which stays behind in the
        // feed.
        assertNotEquals(controller.mraidContainer, controller.adContainer!!.parent)
        val stuck = screenY(controller.adContainer)
        // The feed has 1200 px of text above the ad, so scrolling to 1800 puts the wrapper about
        // 600 px above the screen's top. The check at 54 relies on this, while the sticky
        // container's y must not change.
        VisxExamples.scrollTo(scroll, 1800)
        assertEquals(stuck, screenY(controller.adContainer))
        assertTrue(screenY(controller.mraidContainer) < 0)
    }

    @Test
    fun understitialPageMovesAgainstTheFeedScroll() {
        val (controller, scroll) = loaded("visx-understitial.json")
        assertEquals("understitial-mini", controller.placementEffect)
        // Two scroll positions are compared, not the start position, so the test needs the web
        // view to move while the feed scrolls.
        VisxExamples.scrollTo(scroll, 900)
        val before = controller.webView!!.y
        VisxExamples.scrollTo(scroll, 1500)
        assertNotEquals(before, controller.webView!!.y)
        // An anchor that is no scrolling view makes the SDK take the ad's own scrolling parent
        controller.viewElement = null
        controller.setAnchorView(android.widget.TextView(AdExample.activity))
        assertSame(scroll, controller.viewElement)
    }

    @Test
    fun understitialAdsInListsEachHearTheirOwnList() {
        AdExample.host()
        AdExample.server = AdServer.start(null)
        // Eight ads, each with its own ListView, have the effect applied directly without any
        // request. A ListView holds one scroll listener, so a later ad overwriting an earlier
        // list's listener would show up here.
        val ads = List(8) {
            VisxExamples.controller().apply {
                viewElement = android.widget.ListView(AdExample.activity).also { AdExample.content.addView(it) }
                placementEffect = "understitial-mini"
                applyUnderstitialEffect()
            }
        }
        for (ad in ads) {
            assertSame(ad.adContainer!!.understitialHandler!!.listViewScrollListener,
                org.robolectric.util.ReflectionHelpers.getField(ad.viewElement, "mOnScrollListener"))
        }
    }

    @Test
    fun aTallAdWhoseAnswerGivesNoSizeKeepsItsHeight() {
        AdExample.host()
        AdExample.server = AdServer.start(File("src/test/resources/ads/visx-banner.html"))
        // The stored size is set before the request. The HTML answer carries no size, so this
        // 300x600 is the only size the controller has.
        val controller = VisxExamples.controller().apply { storedWidth = 300; storedHeight = 600 }
        controller.startAdRequest()
        VisxExamples.load(controller)
        // A widthRatio of 0 shows that no size came from the answer, and the height stays 600 dp
        // converted to pixels.
        assertEquals(0, controller.widthRatio)
        assertEquals(app.layout.LayoutUtils.dipToPixels(600, controller.context), controller.webViewSize.height)
    }

    @Test
    fun brandedTakeoverShowsOverTheFeedAndStaysWhileItScrolls() {
        val (controller, scroll) = loaded("visx-takeover.json")
        // Replays each mraid_bridge call written in the loaded page, as the page's script would
        // make it.
        for ((name, args) in VisxExamples.calls(org.robolectric.Shadows.shadowOf(controller.webView as android.webkit.WebView).lastLoadDataWithBaseURL.data)) {
            VisxExamples.call(controller, name, args)
        }
        // Gives the takeover half a second of looper time to be laid out and shown.
        AdExample.waitMs(500)
        val takeover = controller.jsBridge.brandedTakeoverSticky!!.container!!
        assertTrue(takeover.isShown)
        val at = screenY(takeover)
        VisxExamples.scrollTo(scroll, 900)
        assertEquals(at, screenY(takeover))
    }

    @Test
    fun layoutSizeMakesParamsOnlyForTheSdksOwnViews() {
        AdExample.host()
        AdExample.server = AdServer.start(null)
        val controller = VisxExamples.controller()
        val container = VisxAdContainer(controller)
        // Only the SDK's own container gets new LinearLayout params here, with the height of 1
        // kept as given.
        LayoutParamsHelper.setLayoutSize(container, 320, 1)
        assertTrue(container.layoutParams is LinearLayout.LayoutParams)
        assertEquals(1, container.layoutParams.height)
        val other = FrameLayout(AdExample.activity)
        LayoutParamsHelper.setLayoutSize(other, 320, 50)
        assertNull(other.layoutParams)
        // For a view that already has params, the same object is edited in place and not replaced.
        val placed = RelativeLayout(AdExample.activity).apply { layoutParams = ViewGroup.MarginLayoutParams(1, 1) }
        val params = placed.layoutParams
        LayoutParamsHelper.setLayoutSize(placed, ViewGroup.LayoutParams.WRAP_CONTENT, 90)
        assertSame(params, placed.layoutParams)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width)
        assertEquals(90, params.height)
    }

    @Test
    fun stickyPropertiesKeepKnownPositionsAndNonNegativeThresholds() {
        AdExample.host()
        AdExample.server = AdServer.start(null)
        val handler = StickyHandler(VisxExamples.controller())
        handler.setStickyProperties(30, 0, 0, "top", "manual")
        // A negative threshold and an unknown position are refused, and the earlier 30 and "top"
        // stay. The mode in the same call is still taken, as the check at 142 shows.
        handler.setStickyProperties(-1, 0, 0, "middle", "auto")
        assertEquals(30, handler.properties.threshold)
        assertEquals("top", handler.properties.position)
        assertEquals("auto", handler.properties.stickyMode)
        // A threshold of zero is accepted, which shows the limit is non-negative, not positive.
        handler.setStickyProperties(0, 0, 0, "auto", "auto")
        assertEquals(0, handler.properties.threshold)
    }
}
