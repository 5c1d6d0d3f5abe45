/*
 * Drives the interstitial manager end to end under Robolectric against a local ad server whose
 * answer each test picks from the test resources. Every listener callback is recorded as a string
 * in calls, so tests can assert the exact order. serve must run before a manager is built, because
 * it points the SDK's system properties at the server and initializes the SDK. tearDown closes
 * whatever server the test opened. Tests load, wait with waitFor, show, advance the main looper
 * with play until the close button appears, and click it; ad calls are counted in the server's
 * request log.
 */
package com.callara.displaysdk.ad.interstitial

import adserver.AdServer
import android.os.Looper
import android.view.View
import app.ad2.AdStatus
import biddingtypes.FormatType
import com.callara.displaysdk.bidding.Currency
import com.callara.displaysdk.bidding.SASBiddingAdResponse
import com.callara.displaysdk.bidding.SASBiddingManager
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdInfo
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import lifecycle.EventTracker
import model.AdPlacement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.display.DisplaySdk
import uk.co.zalnovik.heartsfree.AdExample
import uk.co.zalnovik.heartsfree.R

@RunWith(RobolectricTestRunner::class)
class SASInterstitialManagerTest {
    /**
     * One host activity per test instance, and closeButtons searches its window, so the shown
     * interstitial has to be drawn there for the close tests to pass.
     */
    private val activity = AdExample.host()
    /**
     * Each callback appends one entry, such as "loaded 7001" from the insertion id or
     * "failedToLoad AD_LOADING_ERROR" from the exception type. Assertions compare the whole list,
     * so a duplicated or missing callback fails them.
     */
    private val calls = mutableListOf<String>()
    /**
     * Null until serve runs, and tearDown closes it only when set.
     */
    private var server: AdServer? = null

    /**
     * Records nothing until it is passed to setListener, which each test does before its first
     * load or show.
     */
    private val listener = object : SASInterstitialManager.InterstitialManagerListener {
        override fun onInterstitialAdLoaded(adInfo: SASAdInfo) { calls += "loaded ${adInfo.insertionId}" }
        override fun onInterstitialAdFailedToLoad(exception: SASException) { calls += "failedToLoad ${exception.type}" }
        override fun onInterstitialAdShown() { calls += "shown" }
        override fun onInterstitialAdFailedToShow(exception: SASException) { calls += "failedToShow ${exception.type}" }
        override fun onInterstitialAdClosed() { calls += "closed" }
        override fun onInterstitialAdClicked() { calls += "clicked" }
    }

    // The display SDK's URLs at a stand-in server with the given answer
    private fun serve(answer: String?) {
        // A null answer starts the server with no answer file, which the last test relies on for
        // its loading error. The video file is served for any answer whatever it plays.
        server = AdServer.start(answer?.let { File("src/test/resources/ads/$it") }).apply {
            put("/video.mp4", File("src/test/resources/ads/sas-video.mp4"))
            System.setProperty("sas.url", url())
            System.setProperty("sas.config.url", url() + "/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER")
            System.setProperty("sas.omsdk.url", url() + "/omsdk-v1.js")
        }
        // Called only after all three URLs point at this test's server.
        DisplaySdk.init(activity)
    }

    @After
    fun tearDown() {
        server?.close()
    }

    /**
     * Polls up to 200 times at 100 ms, about 20 s, and returns quietly on timeout. The
     * assertEquals on calls that follows is what reports a call that never came.
     */
    private fun waitFor(call: String) {
        for (i in 0 until 200) if (call !in calls) AdExample.waitMs(100)
    }

    // Runs the main looper in step with real time, so the player's progress reaches the close button's delay
    private fun play(ms: Long) {
        // Steps of 10 ms, so play(1500) makes 150 looper advances, each matched by a 10 ms sleep
        // to keep looper time and real time together.
        for (t in 0 until ms step 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * Collects every view in the activity's window whose text matches the SDK's close string.
     * single() then demands exactly one, and isEmpty after closing shows that the ad left the
     * window.
     */
    private fun closeButtons() = ArrayList<View>().also {
        activity.window.decorView.findViewsWithText(it, activity.getString(R.string.sas_close), View.FIND_VIEWS_WITH_TEXT)
    }

    @Test
    fun anInterstitialLoadsFromTheAdCallShowsOverTheAppAndClosesWithItsCloseButton() {
        serve("sas-interstitial.json")
        // The three numbers are the site, page and format ids, as the bidding test's ad call shows
        // (siteid=1234, pgid=5678, fmtid=90).
        val manager = SASInterstitialManager(activity, AdPlacement(1234, 5678, 90))
        manager.setListener(listener)
        manager.load()
        waitFor("loaded 7001")
        assertEquals(AdStatus.READY, manager.getStatus())
        // A ready ad is reported loaded again without a new ad call
        manager.load()
        // A fixed 100 ms wait rather than waitFor, because waitFor("loaded 7001") would return at
        // once on the entry already there.
        AdExample.waitMs(100)
        assertEquals(listOf("loaded 7001", "loaded 7001"), calls)
        assertEquals(1, server!!.requests().count { it.contains("/ac?") })

        manager.show()
        waitFor("shown")
        assertEquals(AdStatus.SHOWING, manager.getStatus())
        // The close button is looked up only after 1500 ms of played time, so the served ad's
        // close delay must be shorter for single() to find it.
        play(1500)
        closeButtons().single().performClick()
        waitFor("closed")
        assertEquals(listOf("loaded 7001", "loaded 7001", "shown", "closed"), calls)
        // Closing does not return the manager to READY; the closed ad is not kept.
        assertEquals(AdStatus.NOT_AVAILABLE, manager.getStatus())
        assertTrue(closeButtons().isEmpty())
    }

    // A bid for the interstitial placement from the served answer
    private fun bid(): SASBiddingAdResponse {
        var bid: SASBiddingAdResponse? = null
        // Uses the same placement as the interstitial tests with the INTERSTITIAL format, so the
        // bid can be loaded into an interstitial manager.
        val bidding = SASBiddingManager(activity, AdPlacement(1234, 5678, 90), FormatType.INTERSTITIAL, Currency.EUR)
        bidding.listener = object : SASBiddingManager.BiddingManagerListener {
            override fun onBiddingManagerAdLoaded(sasAdResponse: SASBiddingAdResponse) { bid = sasAdResponse }
            override fun onBiddingManagerAdFailedToLoad(exception: SASException) = throw AssertionError(exception)
        }
        bidding.loadAd()
        for (i in 0 until 200) if (bid == null) AdExample.waitMs(100)
        // Throws if no bid arrived within the 200 polls of 100 ms, so a slow bid fails the test
        // here.
        return bid!!
    }

    @Test
    fun aBidsAdLoadsIntoAnInterstitialWithoutAnotherAdCallShowsAndCloses() {
        serve("sas-bidding.json")
        // Built from the bid response instead of a placement, so the single /ac? request counted
        // at the end is the one the bid itself made.
        val manager = SASInterstitialManager(activity, bid())
        manager.setListener(listener)
        manager.load()
        waitFor("loaded 7002")
        manager.show()
        waitFor("shown")
        play(1500)
        closeButtons().single().performClick()
        waitFor("closed")
        assertEquals(listOf("loaded 7002", "shown", "closed"), calls)
        assertEquals(1, server!!.requests().count { it.contains("/ac?") })
    }

    @Test
    fun aShownVastAdCallsItsOwnTrackersAndImpressionsThroughTheManagersController() {
        serve("sas-vast.json")
        // Both VAST documents are put on the server before show, so the player can fetch the
        // wrapper and then the inline it leads to.
        server!!.put("/vast/wrapper.xml", File("src/test/resources/ads/sas-vast-wrapper.xml"))
        server!!.put("/vast/inline.xml", File("src/test/resources/ads/sas-vast-inline.xml"))
        val manager = SASInterstitialManager(activity, bid())
        manager.setListener(listener)
        manager.load()
        waitFor("loaded 7003")
        manager.show()
        // Sorted by text, so the assertion below compares a fixed order whatever order the
        // trackers were fired in.
        fun tracked() = server!!.requests().filter { it.startsWith("GET /track/") }.sorted()
        // Each pass advances 20 ms of looper time, for up to 300 passes, and stops once the
        // wrapper's complete tracker has arrived. Request lines end with a space, hence the
        // trailing space in the match.
        for (i in 0 until 300) if ("GET /track/wrapper-complete " !in tracked()) play(20)
        // Each once, the inline's impression with its page filled in
        assertEquals(listOf("inline-complete", "inline-first-quartile", "inline-impression?page=5678", "inline-start", "wrapper-complete",
            "wrapper-impression", "wrapper-start").map { "GET /track/$it " }, tracked())
        // Its close button, held back to the video's end, closes it then
        closeButtons().single().performClick()
        waitFor("closed")
        assertEquals(listOf("loaded 7003", "shown", "closed"), calls)
    }

    @Test
    fun showWithoutAnAdALoadWhileLoadingAndNoFillAreReportedAsFailures() {
        serve(null)
        val gate = CountDownLatch(1)
        // The factory blocks on the latch, which keeps the first load in LOADING until countDown
        // so that a second load meets a load still in progress.
        val manager = SASInterstitialManager(activity, AdPlacement(1234, 5678, 90),
            adLifecycleControllerFactory = { gate.await(); EventTracker() })
        manager.setListener(listener)
        // Show before any load fails at once with FAILED_TO_SHOW, the first recorded entry.
        manager.show()
        manager.load()
        assertEquals(AdStatus.LOADING, manager.getStatus())
        // A second load while the first is blocked is refused with PENDING_AD_LOADING.
        manager.load()
        AdExample.waitMs(100)
        // Releases the factory; with no answer served, the first load then ends in
        // AD_LOADING_ERROR and the status falls back to NOT_AVAILABLE.
        gate.countDown()
        waitFor("failedToLoad AD_LOADING_ERROR")
        assertEquals(listOf("failedToShow FAILED_TO_SHOW", "failedToLoad PENDING_AD_LOADING", "failedToLoad AD_LOADING_ERROR"), calls)
        assertEquals(AdStatus.NOT_AVAILABLE, manager.getStatus())
    }
}
