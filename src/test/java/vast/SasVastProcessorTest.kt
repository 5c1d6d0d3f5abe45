/*
 * Tests the VAST step of bidding against a local AdServer. A bid whose ad names a wrapper resolves
 * into the inline ad it leads to, with the two merged. A wrapper that leads nowhere yields no ad
 * and calls its error pixel with code 303. The static buildAd decides which values win and how the
 * skip offset is read. Asynchronous results are polled with AdExample.waitMs, at most 200 times
 * 100 ms, which is 20 s.
 */
package vast

import adserver.AdServer
import biddingtypes.FormatType
import com.callara.displaysdk.bidding.Currency
import com.callara.displaysdk.bidding.SASBiddingAdResponse
import com.callara.displaysdk.bidding.SASBiddingManager
import com.callara.displaysdk.exception.SASException
import app.AppContextHolder
import app.VideoEvent
import app.ad2.Ad2
import java.io.File
import kotlinx.coroutines.runBlocking
import lifecycle.EventTracker
import model.AdPlacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import reporting.AdLoadReporter
import tracking.SasVideoTrackingEvent
import uk.co.zalnovik.heartsfree.AdExample
import vastparser.VastAdInline
import vastparser.VastCreative
import vastparser.VastMediaFile

@RunWith(RobolectricTestRunner::class)
class SasVastProcessorTest {
    /**
     * Only the wrapper-error test uses this instance; the others go through the bidding manager or
     * the static buildAd.
     */
    private val processor = SasVastProcessor("5678", 5000)

    @Before
    fun setUp() {
        // Every test begins with the Robolectric application as the held context.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication())
    }

    /**
     * Serves only the wrapper fixture and returns an ad holding nothing but its VAST URL.
     */
    private fun AdServer.wrapper(): Ad2 {
        put("/vast/wrapper.xml", File("src/test/resources/ads/sas-vast-wrapper.xml"))
        return Ad2(vastVideoUrl = url() + "/vast/wrapper.xml")
    }

    @Test
    fun aBidsVastWrapperIsMergedIntoTheInlineAdItLeadsTo() {
        // The server starts from the bid response fixture, and sas.url and sas.config.url point
        // the bidding calls at it.
        AdServer.start(File("src/test/resources/ads/sas-vast.json")).use { server ->
            System.setProperty("sas.url", server.url())
            System.setProperty("sas.config.url", server.url() + "/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER")
            server.put("/vast/wrapper.xml", File("src/test/resources/ads/sas-vast-wrapper.xml"))
            // Both fixtures are served, so the wrapper's chain ends in an ad.
            server.put("/vast/inline.xml", File("src/test/resources/ads/sas-vast-inline.xml"))
            var bid: SASBiddingAdResponse? = null
            val manager = SASBiddingManager(RuntimeEnvironment.getApplication(), AdPlacement(1234, 5678, 90), FormatType.INTERSTITIAL, Currency.EUR)
            manager.listener = object : SASBiddingManager.BiddingManagerListener {
                override fun onBiddingManagerAdLoaded(sasAdResponse: SASBiddingAdResponse) { bid = sasAdResponse }
                override fun onBiddingManagerAdFailedToLoad(exception: SASException) = throw AssertionError(exception)
            }
            manager.loadAd()
            // Polls until the listener sets bid; if none arrives, bid!! fails. A load failure
            // throws straight away.
            for (i in 0 until 200) if (bid == null) AdExample.waitMs(100)
            val merged = bid!!.adResponse.ads
            val url = server.url()
            with(merged[0]) {
                assertEquals("$url/video.mp4", videoUrl)
                assertEquals(32, videoResizeWidth)
                assertEquals(3, videoDurationInSeconds)
                assertEquals("$url/click", videoClickContinue)
                // The wrapper's impression comes first, then the inline's, whose [PAGEID] macro is
                // kept as it is.
                assertEquals(listOf("$url/track/wrapper-impression", "$url/track/inline-impression?page=[PAGEID]"), videoEvents)
                // A skip offset of 2 with mode 0 is read as a fixed number of seconds.
                assertEquals(2 to 0, videoSkipOffset to videoSkipOffsetRelative)
                assertEquals(listOf("$url/track/wrapper-click", "$url/track/inline-click"), videoClicks)
                // Tracking events keep the wrapper's first, then the inline's, in file order,
                // compared by name and last path segment.
                assertEquals(listOf("start" to "wrapper-start", "complete" to "wrapper-complete", "start" to "inline-start",
                    "firstQuartile" to "inline-first-quartile", "complete" to "inline-complete"),
                    videoTrackingEvents!!.map { (it as SasVideoTrackingEvent).let { e -> e.getEventName() to e.getEventUrl().substringAfterLast('/') } })
                assertEquals(1, videoViewableEvents!!.size)
            }
            // The wrapper's ad tag URL is called with its macros filled in
            assertTrue(server.requests().any { it.startsWith("GET /vast/inline.xml?ua=Callara%2F") })
            // The player's events reach the trackers of both, a consumable one once
            val lifecycle = EventTracker().apply { setAdTrackers(merged[0], 5678) }
            lifecycle.onEvent(VideoEvent.START, 1500)
            // START comes twice, at 1500 and 1600, yet each start tracker is expected only once.
            lifecycle.onEvent(VideoEvent.START, 1600)
            fun tracked() = server.requests().filter { it.startsWith("GET /track/") }.sorted()
            for (i in 0 until 200) if (tracked().size < 2) AdExample.waitMs(100)
            // The list is sorted, and each recorded request ends with a space after its path.
            assertEquals(listOf("GET /track/inline-start ", "GET /track/wrapper-start "), tracked())
        }
    }

    @Test
    fun aWrapperThatLeadsToNoAdIsReportedToItsErrorPixelWithItsCode() {
        // No bid fixture is given, and the wrapper's target is never served.
        AdServer.start(null).use { server ->
            val ads = runBlocking { processor.processVastAds(listOf(server.wrapper()), AdLoadReporter()) }
            // The wrapper yields an empty list rather than an exception.
            assertEquals(emptyList<Ad2>(), ads)
            for (i in 0 until 200) if (server.requests().none { it.startsWith("GET /error/") }) AdExample.waitMs(100)
            // Exactly one error request, carrying code 303.
            assertEquals(listOf("GET /error/wrapper?code=303 "), server.requests().filter { it.startsWith("GET /error/") })
        }
    }

    @Test
    fun theAdsOwnValuesWinAndTheSkipOffsetComesFromTheVastOnlyInMode2() {
        // One creative with a duration of 10, a 16 by 9 media file and a VAST click URL.
        fun inline(skipOffset: String?, media: String? = "https://ads.example/v.mp4") = VastAdInline(
            listOf(VastCreative(skipOffset, 10, VastMediaFile(media, 16, 9), "https://ads.example/vast-click", null, null)),
            emptyList(), emptyList(), emptyList(), emptyList())
        // Mode 2 lets the VAST supply the skip offset; this ad's own click and its 7-second
        // duration should win.
        val ad = Ad2(videoSkipOffsetRelative = 2, videoClickContinue = "https://ads.example/own-click", videoDurationInSeconds = 7)
        val percentage = SasVastProcessor.buildAd(ad, inline("25%"), "<VAST/>")!!
        // "25%" in mode 2 is stored as -25 with mode 0, a negative number marking a percentage.
        assertEquals(-25 to 0, percentage.videoSkipOffset to percentage.videoSkipOffsetRelative)
        assertEquals("https://ads.example/own-click" to 7, percentage.videoClickContinue to percentage.videoDurationInSeconds)
        // No click trackers are given, so videoClicks stays null.
        assertNull(percentage.videoClicks)
        val unreadable = SasVastProcessor.buildAd(ad, inline("soon"), "<VAST/>")!!
        // An unreadable offset such as "soon" leaves no offset and sets the mode to 1.
        assertEquals(null to 1, unreadable.videoSkipOffset to unreadable.videoSkipOffsetRelative)
        val fixed = SasVastProcessor.buildAd(Ad2(videoSkipOffset = 4, videoSkipOffsetRelative = 0), inline("25%"), "<VAST/>")!!
        // A mode 0 ad keeps its own 4 and ignores the VAST's 25%.
        assertEquals(4 to 0, fixed.videoSkipOffset to fixed.videoSkipOffsetRelative)
        // Without a media URL, buildAd returns null.
        assertNull(SasVastProcessor.buildAd(ad, inline("25%", media = null), "<VAST/>"))
    }
}
