/*
 * Exercises the banner, native, fullscreen and rewarded video ads, the bid request, consent
 * reading, countdown views and timer, and tracking URL macros under Robolectric with native
 * graphics on a 360x640 dp hdpi portrait screen. host resets the app host and the list of opened
 * activities before each test. serve starts a local ad server with a resource file, inline JSON,
 * or nothing, sets the SDK up against it and initializes consent. close stops the server
 * afterwards. Outcomes are read from the shared callbacks list, and until polls for the expected
 * count before each assertion.
 */
package com.melnoto.sdk

import adserver.AdServer
import ads.timer.AnimationCallback
import ads.timer.CountdownTimer
import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import ad.delivery.TrackingFirer
import android.view.Gravity
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import logging.Log2
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import android.widget.TextView
import app.mraid.CountDownStyle
import countdown.CountDownViewFactory
import java.time.Duration
import android.content.Context
import android.webkit.WebView
import android.widget.LinearLayout
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import rtb.consent.BinaryConsentReader
import rtb.consent.RtbConsentHelper
import rtb.consent.TcfConsentParser
import uk.co.zalnovik.heartsfree.AdExample
import uk.co.zalnovik.heartsfree.AdExample.callbacks
import uk.co.zalnovik.heartsfree.AdExample.say
import uk.co.zalnovik.heartsfree.StartGame
import uk.co.zalnovik.heartsfree.ads.bannerDelegate
import uk.co.zalnovik.heartsfree.ads.devicePlays
import uk.co.zalnovik.heartsfree.ads.rewardedDelegate
import uk.co.zalnovik.heartsfree.ads.find
import uk.co.zalnovik.heartsfree.ads.setUp
import uk.co.zalnovik.heartsfree.ads.tapLink
import uk.co.zalnovik.heartsfree.ads.until
import uk.co.zalnovik.heartsfree.ads.visible

/** The RTB SDK's jobs as an app calls them, against the stand-in ad server, and the rules of its requests and consent. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
class RtbSdkTest {
    /**
     * Holds the most recent serve's server, for close and for tests that read its request log.
     */
    private var server: AdServer? = null
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun host() {
        AdExample.host()
        StartGame.opened.clear()
    }

    @After
    fun close() {
        server?.close()
    }

    /** Starts the ad server with this answer (a sample of src/test/resources/ads, or text), consent stored, SDK started. */
    private fun serve(answer: String?): AdServer {
        // An answer starting with "{" is taken as JSON text and written to a temporary file; any
        // other text names a file under src/test/resources/ads, and null starts the server with no
        // answer.
        val file = answer?.let { if (it.startsWith("{")) File.createTempFile("bid", ".json").apply { writeText(it) } else File("src/test/resources/ads/$it") }
        val started = AdServer.start(file)
        server = started
        setUp(context, started.url())
        RtbConsentHelper.initialize(context)
        return started
    }

    /**
     * Adds the banner to the content view before loading, then waits until the first callback,
     * success or failure, has arrived.
     */
    private fun banner(configuration: RTBBannerRequestConfiguration = RTBBannerRequestConfiguration(1, "app.bundle")): RTBBannerView {
        val banner = RTBBannerView(AdExample.activity)
        banner.delegate = bannerDelegate()
        AdExample.content.addView(banner)
        banner.load(configuration)
        until { callbacks.isNotEmpty() }
        return banner
    }

    /**
     * Returns null when the delegate reported a failure, so callers can assert that no ad was
     * built.
     */
    private fun loadNative(): RTBNativeAd? {
        var loaded: RTBNativeAd? = null
        RTBNativeAdLoader(AdExample.activity, object : RTBNativeAdLoadDelegate {
            override fun nativeAdDidReceiveAd(rtbNativeAd: RTBNativeAd, bidInfo: RTBBidInfo, bidder: String) {
                loaded = rtbNativeAd
                say("received $bidInfo")
            }

            override fun nativeAdDidFailToReceiveAd(errorMessage: String, bidder: String) = say("failed $errorMessage")
        }).load(RTBNativeAdRequestConfiguration(2, "app.bundle"))
        until { callbacks.isNotEmpty() }
        return loaded
    }

    @Test
    fun bannerShowsTheBidsCreativeAndReportsItsClick() {
        serve("rtb-banner.json")
        // find walks the banner's views for the WebView that holds the bid's creative.
        val creative = find(banner(), WebView::class.java)!!
        assertEquals("bannerViewDidReceiveAd RTBBidInfo(priceCPM=1.5, bidder='examplebidder', creativeId=banner-1, campaignId=cards) Northbid", callbacks[0])
        val html = shadowOf(creative).lastLoadDataWithBaseURL.data
        // The loaded page holds both an mraid assignment and the creative's own div, whose text
        // carries the bid price 1.5.
        assertTrue(html, html.contains("window.mraid=") && html.contains(">Sample banner 1.5</div>"))
        // Its page loads (the device's WebView tells its client): the next layout sends the creative the ready event
        shadowOf(creative).webViewClient.onPageFinished(creative, null)
        until { shadowOf(creative).lastEvaluatedJavascript == "mraid.fireReadyEvent();" }
        assertEquals("mraid.fireReadyEvent();", shadowOf(creative).lastEvaluatedJavascript)

        // tapLink clicks the link in the creative's markup. The landing URL then appears in
        // StartGame.opened, and the delegate reports the click and then the pause.
        tapLink(creative, html)
        AdExample.waitMs(100)
        // drop(1) skips the receive callback already checked.
        assertEquals(listOf("bannerViewDidRecordClick ExampleNetwork", "bannerViewDidPauseForAd ExampleNetwork"), callbacks.drop(1))
        assertEquals(server!!.url() + "/landing?c=banner", StartGame.opened[0].dataString)
    }

    @Test
    fun bannerWithNoFillCallsTheFailureCallback() {
        serve(null)
        val banner = banner()
        assertEquals(listOf("bannerViewDidFailToReceiveAd Get request failed Northbid"), callbacks)
        // No fill leaves the banner with no child views at all.
        assertEquals(0, banner.childCount)
    }

    @Test
    fun nativeAdHandsItsAssetsAndTrackersToTheDelegate() {
        val server = serve("rtb-native.json")
        val ad = loadNative()!!
        val url = server.url()
        // The rating comes back as the integer 4.
        assertEquals(listOf("Sample native ad", "The text of the ad", "Install", "$url/image.png", "$url/icon.png", 4, "$url/landing?c=native"),
            listOf(ad.title, ad.body, ad.callToAction, ad.imageUrl, ad.iconUrl, ad.rating, ad.fallbackUrl))
        // The bid's own trackers first, the auction price filled in
        assertEquals(listOf("$url/click?c=bid", "$url/click?c=native"), ad.clickTrackers)
        assertEquals(listOf("$url/impression?c=bid", "$url/impression?c=native&price=0.8"), ad.impressionTrackers)

        val view = LinearLayout(AdExample.activity)
        ad.trackImpression(view)
        // The second impression on the same view adds no requests. One bid request, two impression
        // trackers and two click trackers make five in all, and drop(1) removes the bid request.
        ad.trackImpression(view)
        view.performClick()
        until { server.requests().size >= 5 }
        // Sorting by text, then stably moving the impressions first, gives a fixed order whatever
        // order the requests arrived in.
        assertEquals(listOf("GET /impression?c=bid ", "GET /impression?c=native&price=0.8 ", "GET /click?c=bid ", "GET /click?c=native "),
            server.requests().drop(1).sorted().sortedBy { !it.contains("impression") })
    }

    @Test
    fun fullscreenAdShowsInItsActivityAndReportsItsClose() {
        serve("rtb-fullscreen.json")
        val ad = RTBFullscreenAd(AdExample.activity)
        ad.delegate = object : RTBFullscreenDelegate {
            override fun fullscreenAdDidReceiveAd(fullscreenAd: RTBFullscreenAd, bidInfo: RTBBidInfo, networkName: String) = say("received")
            override fun fullscreenAdDidFailToReceiveAd(fullscreenAd: RTBFullscreenAd, error: String, networkName: String) = say("failed")
            override fun fullscreenAdDidRecordClick(fullscreenAd: RTBFullscreenAd, networkName: String) = say("click")
            override fun fullscreenAdDidPauseForAd(fullscreenAd: RTBFullscreenAd, networkName: String) = say("pause")
            override fun fullscreenAdDidResumeAfterAd(fullscreenAd: RTBFullscreenAd, networkName: String) = say("resume")
        }
        // show before any load returns false.
        assertFalse(ad.show(AdExample.activity))
        ad.load(RTBFullscreenRequestConfiguration(3, "app.bundle"))
        until { callbacks.isNotEmpty() }
        // Once the load callback has arrived, show returns true, and the creative is then looked
        // for in the top activity.
        assertTrue(ad.show(AdExample.activity))
        AdExample.waitMs(100)
        val creative = find(StartGame.top(), WebView::class.java)!!
        assertTrue(shadowOf(creative).lastLoadDataWithBaseURL.data.contains("Sample full screen ad"))
        // Checked only about 100 ms after show, well inside the delay.
        assertFalse(visible("closeButton"))

        // The close button shows after the bid's delay (2 s)
        until { visible("closeButton") }
        StartGame.tap(StartGame.find("closeButton"))
        until { callbacks.size == 3 }
        // Closing reports the pause and the resume; no click is reported.
        assertEquals(listOf("received", "pause", "resume"), callbacks)
        // An ad that has been shown and closed cannot be shown again.
        assertFalse(ad.show(AdExample.activity))
    }

    @Test
    fun bidRequestCarriesTheConfigurationAndConsent() {
        val server = serve(null)
        // The flag lives on RTBSDKManager rather than on one ad, so finally resets it to null to
        // keep it out of later tests.
        RTBSDKManager.isChildDirected = true
        try {
            banner(RTBBannerRequestConfiguration(7, "app.bundle").apply {
                bidFloor = 0.5f
                sellerId = "seller"
                gpid = "/home/banner"
                userTargeting = RTBUserTargeting("user-1", null, RTBGender.FEMALE, listOf("cards", "hearts"), 1990)
            })
        } finally {
            RTBSDKManager.isChildDirected = null
        }
        // Cuts the first request's query between "?" and the following space and compares its
        // parameters as a set, so their order is free.
        val query = server.requests()[0].substringAfter("?").substringBefore(" ").split("&").toSet()
        // coppa=1 follows from isChildDirected, FEMALE becomes F, and the keyword list is joined
        // with a comma and URL-encoded. The 320x50 size comes from the banner format, and the
        // consent parameters come from what serve set up.
        assertEquals(setOf("placementId=7", "bundleId=app.bundle", "format=banner", "w=320", "h=50", "bidfloor=0.5", "sellerId=seller",
            "gpid=%2Fhome%2Fbanner", "userId=user-1", "gender=F", "keywords=cards%2Chearts", "yob=1990", "coppa=1", "gdpr=1",
            "gdpr_consent=CQexampleTCString", "us_privacy=1YNN", "lmt=0", "os=android", "sdkVersion=1.8.3"), query)
    }

    @Test
    fun bidAnswersWithAnErrorOrWithoutAnAdFail() {
        // An answer holding only an error fails with the error text as the message.
        serve("""{"error": "no bid for this placement"}""")
        banner()
        assertEquals(listOf("bannerViewDidFailToReceiveAd no bid for this placement Northbid"), callbacks)

        callbacks.clear()
        // An answer with a price but no adm fails with the JSON lookup's message.
        serve("""{"placementId": 1, "pricing-cpm": 1.0}""")
        banner()
        assertEquals(listOf("bannerViewDidFailToReceiveAd No value for adm Northbid"), callbacks)

        // A native markup without its link is no ad
        callbacks.clear()
        serve("""{"placementId": 2, "adm": "{\"assets\": []}", "pricing-cpm": 1.0}""")
        assertNull(loadNative())
        assertEquals(listOf("failed Failed to parse native ad response"), callbacks)
    }

    private fun consent(vararg entries: Pair<String, String>): TcfConsentParser {
        // Clears the app's default shared preferences before writing, so each call states the
        // whole consent from scratch. commit writes synchronously, before the parser reads them.
        val editor = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit().clear()
        for ((key, value) in entries) editor.putString(key, value)
        editor.commit()
        // readConsent leaves its results on TcfConsentParser itself, and the assertions read them
        // from there rather than from the returned parser.
        return TcfConsentParser().apply { readConsent(context) }
    }

    /**
     * Builds a 400-character string of 0s and 1s with a 1 at each given 1-based position. For
     * example, bits(1, 7) is "1000001" followed by 393 zeros.
     */
    private fun bits(vararg ids: Int) = (1..400).joinToString("") { if (it in ids) "1" else "0" }

    @Test
    fun tcfConsentForTheAdvertisingIdAndLocation() {
        val tc = "IABTCF_TCString" to "CQ"
        consent(tc, "IABTCF_VendorConsents" to bits(377), "IABTCF_PurposeConsents" to bits(1, 7, 10), "IABTCF_SpecialFeaturesOptIns" to "1")
        assertEquals(true, TcfConsentParser.advertisingConsent)
        assertEquals(true, TcfConsentParser.locationConsent)

        // Purposes 7 and 10 may stand on the vendor's and the purposes' legitimate interest
        consent(tc, "IABTCF_VendorConsents" to bits(377), "IABTCF_PurposeConsents" to bits(1),
            "IABTCF_VendorLegitimateInterests" to bits(377), "IABTCF_PurposeLegitimateInterests" to bits(7, 10))
        assertEquals(true, TcfConsentParser.advertisingConsent)
        // Location is false here because these preferences have no special feature opt-ins.
        assertEquals(false, TcfConsentParser.locationConsent)

        // Without bit 377 in the vendor string, or without purpose bit 1, advertising consent is
        // false even though the other bits are set.
        consent(tc, "IABTCF_VendorConsents" to bits(376), "IABTCF_PurposeConsents" to bits(1, 7, 10))
        assertEquals(false, TcfConsentParser.advertisingConsent)
        consent(tc, "IABTCF_VendorConsents" to bits(377), "IABTCF_PurposeConsents" to bits(7, 10))
        assertEquals(false, TcfConsentParser.advertisingConsent)

        // Without a TC string nothing is known
        consent("IABTCF_VendorConsents" to bits(377), "IABTCF_PurposeConsents" to bits(1, 7, 10))
        assertNull(TcfConsentParser.advertisingConsent)
        assertNull(TcfConsentParser.locationConsent)
    }

    @Test
    fun consentBitsOutsideTheStringAreNotGranted() {
        // Positions are 1-based, so index 3 of "0010" is its third character. Index 0, an index
        // past the end, and a null string all read as not granted.
        val reader = BinaryConsentReader(context)
        assertTrue(reader.isConsentGranted(3, "0010", "purpose"))
        assertFalse(reader.isConsentGranted(0, "1111", "purpose"))
        assertFalse(reader.isConsentGranted(5, "1111", "purpose"))
        assertFalse(reader.isConsentGranted(1, null, "purpose"))
    }

    @Test
    fun countdownViewsShowTheTimeLeftInTheirStyle() {
        val parent = FrameLayout(AdExample.activity)
        // Creates a view of the given style, feeds it elapsed and total milliseconds, and returns
        // its progress text with its layout gravity.
        fun shown(style: CountDownStyle, elapsed: Long, total: Long): Pair<String, Int> {
            val view = CountDownViewFactory.create(AdExample.activity, style, parent)
            view.updateProgress(elapsed, total)
            return view.findViewById<TextView>(R.id.view_progress_text)!!.text.toString() to (view.layoutParams as FrameLayout.LayoutParams).gravity
        }
        // 5000 - 500 leaves 4500 ms, shown as 5 seconds. The timer style shows 190000 - 65000 =
        // 125000 ms as 02:05, and the progress style writes its 4500 ms as 5s.
        assertEquals("5" to (Gravity.START or Gravity.TOP), shown(CountDownStyle.CIRCLE, 500, 5000))
        assertEquals("0" to (Gravity.START or Gravity.TOP), shown(CountDownStyle.CIRCLE, 5000, 5000))
        assertEquals("02:05" to (Gravity.END or Gravity.TOP), shown(CountDownStyle.TIMER, 65000, 190000))
        assertEquals("You can skip\nad in 5s" to (Gravity.START or Gravity.BOTTOM), shown(CountDownStyle.PROGRESS, 500, 5000))
    }

    @Test
    fun countdownTicksEachIntervalAndHoldsWhilePaused() {
        val events = mutableListOf<String>()
        // 1000 ms in all, with a tick every 250 ms.
        val timer = CountdownTimer(1000, 250, object : AnimationCallback {
            override fun onTick(millisRemaining: Long) {
                events.add("$millisRemaining")
            }

            override fun onFinished() {
                events.add("finished")
            }
        })
        val looper = shadowOf(Looper.getMainLooper())
        timer.start()
        looper.idleFor(Duration.ofMillis(300))
        timer.pause()
        looper.idleFor(Duration.ofMillis(2000))
        // 300 ms covers the ticks at 0 and 250 ms, giving 1000 and 750, and the pause then holds
        // the count through 2 s.
        assertEquals(listOf("1000", "750"), events)
        // Resuming counts from the 700 ms left at the pause, not from the last tick's 750. The
        // ticks show 700 and 450, and the 200 ms remainder ends in finished.
        timer.resume()
        looper.idleFor(Duration.ofMillis(1000))
        // Under one interval left, the last step only finishes
        assertEquals(listOf("1000", "750", "700", "450", "finished"), events)
    }

    /**
     * Serves the video and the end card image, loads placement 4, checks the bid price 3.2 in the
     * first callback, then shows the ad.
     */
    private fun showRewarded(answer: String): RTBRewardedVideoAd {
        serve(answer).put("/video.mp4", File("src/test/resources/ads/rtb-rewarded.mp4"))
        server!!.put("/endcard.png", File("src/test/resources/ads/image.png"))
        val ad = RTBRewardedVideoAd(AdExample.activity)
        ad.delegate = rewardedDelegate()
        assertTrue(ad.load(RTBRewardedVideoRequestConfiguration(4, "app.bundle")))
        until { callbacks.isNotEmpty() }
        assertTrue(callbacks[0], callbacks[0].startsWith("rewardedVideoAdDidReceiveAd RTBBidInfo(priceCPM=3.2"))
        // One ad at a time
        assertFalse(ad.load(RTBRewardedVideoRequestConfiguration(4, "app.bundle")))
        assertTrue(ad.show(AdExample.activity))
        return ad
    }

    /**
     * devicePlays sets how long the device's player takes for the video. The button is checked
     * hidden at 1.5 s, before the 3 s delay ends.
     */
    private fun rewarded(videoMs: Int, answer: String = "rtb-rewarded.json"): RTBRewardedVideoAd {
        devicePlays(videoMs)
        val ad = showRewarded(answer)
        AdExample.waitMs(1500)
        assertFalse(visible("rtbsdk_button_fullscreen_close"))
        // The close button shows when the countdown of the bid's close delay (3 s) ends
        until { visible("rtbsdk_button_fullscreen_close") }
        return ad
    }

    @Test
    fun rewardedVideoPlaysToItsEndForTheReward() {
        rewarded(5000)
        // No reward is given while the 5 s video is still playing; it comes as the second callback
        // after the pause.
        assertFalse(callbacks.any { it.startsWith("rewardedVideoAdDidReceiveReward") })
        until { callbacks.size == 3 }
        StartGame.tap(StartGame.find("rtbsdk_button_fullscreen_close"))
        until { callbacks.size == 4 }
        assertEquals(listOf("rewardedVideoAdDidPauseForAd SampleNetwork", "rewardedVideoAdDidReceiveReward SampleNetwork",
            "rewardedVideoAdDidResumeAfterAd SampleNetwork"), callbacks.drop(1))
        // Each request line is cut to its path and query, and only tracker and impression paths
        // are kept, in arrival order.
        val tracked = server!!.requests().map { it.substringAfter(" ").substringBefore(" ") }.filter { it.startsWith("/track") || it.startsWith("/imp") }
        // The impression and the start are fired at once, each on its own request: either may reach the server first
        assertEquals(setOf("/impression?c=rewarded&price=3.2", "/track?e=start&consent=CQexampleTCString&reg=gdpr"), tracked.take(2).toSet())
        // The quartile and complete trackers arrive in playback order, and complete carries the 5
        // s playhead, URL-encoded as 00%3A00%3A05.000.
        assertEquals(listOf("/track?e=firstQuartile", "/track?e=midpoint", "/track?e=thirdQuartile",
            "/track?e=complete&playhead=00%3A00%3A05.000"), tracked.drop(2))
    }

    @Test
    fun rewardedVideoWithACompanionShowsItsEndCardAfterTheReward() {
        rewarded(5000, "rtb-rewarded-endcard.json")
        until { callbacks.size == 3 }
        // The close button's context is the player's activity, whose window is then searched for
        // the end card image.
        val activity = StartGame.find("rtbsdk_button_fullscreen_close").context as Activity
        until { find(activity.window.decorView, ImageView::class.java) != null }
        val endCard = find(activity.window.decorView, ImageView::class.java)!!
        // The end card is a bitmap, and the server log shows that /endcard.png was fetched.
        assertTrue(endCard.drawable is BitmapDrawable)
        assertTrue(server!!.requests().contains("GET /endcard.png "))
        // The close button stays above the end card
        assertTrue(visible("rtbsdk_button_fullscreen_close"))
        StartGame.tap(StartGame.find("rtbsdk_button_fullscreen_close"))
        until { callbacks.size == 4 }
        assertEquals(listOf("rewardedVideoAdDidPauseForAd SampleNetwork", "rewardedVideoAdDidReceiveReward SampleNetwork",
            "rewardedVideoAdDidResumeAfterAd SampleNetwork"), callbacks.drop(1))
    }

    @Test
    fun rewardedVideoWhoseMediaIsNotReadyInTimeFails() {
        // The device never gets the media ready: the processing timeout reports the VAST error and closes the player
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, -1) }
        // Debug logging lets the ErrorLog line reach ShadowLog, and finally puts the level back to
        // INFO for later tests.
        Log2.logLevel = Log.DEBUG
        try {
            showRewarded("rtb-rewarded.json")
            until { callbacks.size >= 3 }
        } finally {
            Log2.logLevel = Log.INFO
        }
        assertEquals(listOf("rewardedVideoAdDidPauseForAd SampleNetwork", "rewardedVideoAdDidFailToReceiveAd Error: The rewarded ad could not be shown SampleNetwork"),
            callbacks.drop(1))
        // The ad's error URL, its [ERRORCODE] the VAST number of the timeout, is requested
        assertTrue(ShadowLog.getLogs().any { it.msg == "[ErrorLog] ${server!!.url()}/error?code=402" })
        // The error URL is fired separately from the log line, so the test waits for the request
        // to arrive.
        until { "GET /error?code=402 " in server!!.requests() }
        assertTrue("GET /error?code=402 " in server!!.requests())
    }

    @Test
    fun rewardedVideoClosedEarlyGivesNoReward() {
        rewarded(20000)
        val activity = StartGame.find("rtbsdk_button_fullscreen_close").context as Activity
        // Back is pressed long before the 20 s video could end.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        until { callbacks.size == 3 }
        assertEquals(listOf("rewardedVideoAdDidPauseForAd SampleNetwork", "rewardedVideoAdDidResumeAfterAd SampleNetwork"), callbacks.drop(1))
        // Back finishes the player activity, and only the pause and resume are reported, with no
        // reward.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rewardedVideoWithNoFillFails() {
        serve(null)
        val ad = RTBRewardedVideoAd(AdExample.activity)
        ad.delegate = rewardedDelegate()
        ad.load(RTBRewardedVideoRequestConfiguration(4, "app.bundle"))
        until { callbacks.isNotEmpty() }
        assertEquals(listOf("rewardedVideoAdDidFailToReceiveAd Get request failed SampleNetwork"), callbacks)
        // After no fill there is nothing to show, so show returns false.
        assertFalse(ad.show(AdExample.activity))
    }

    @Test
    fun trackingFirerFillsTheVastMacros() {
        val server = serve(null)
        // With isChildDirected set, the REGULATIONS macro reads gdpr,coppa.
        RTBSDKManager.isChildDirected = true
        try {
            val url = server.url() + "/t?ts=[TIMESTAMP]&cb=[CACHEBUSTING]&reg=[REGULATIONS]&consent=[GDPRCONSENT]&lmt=[LIMITADTRACKING]" +
                "&at=[CONTENTPLAYHEAD]&asset=[ASSETURI]&v=[VASTVERSIONS]"
            // The playhead of 61500 ms becomes 00:01:01.500, and the asset URI is URL-encoded in
            // place of ASSETURI.
            val macros = macros.RewardedAction({ 61500L }, "http://cdn/v.mp4")
            TrackingFirer.fireUrl(context, url, macros, true)
            // The same URL fired twice reaches the server only once. The plain URL fired without
            // macros keeps [CONTENTPLAYHEAD] as written, so two requests arrive in all.
            TrackingFirer.fireUrl(context, url, macros, true)
            TrackingFirer.fireUrl(context, server.url() + "/plain?at=[CONTENTPLAYHEAD]", null, false)
            until { server.requests().size >= 2 }
        } finally {
            RTBSDKManager.isChildDirected = null
        }
        val requests = server.requests().map { it.substringAfter(" ").substringBefore(" ") }.sorted()
        assertEquals(2, requests.size)
        assertEquals("/plain?at=[CONTENTPLAYHEAD]", requests[0])
        // TIMESTAMP becomes a date and time with an encoded colon and offset, and CACHEBUSTING
        // becomes eight digits. VASTVERSIONS becomes the fixed list of numbers matched here.
        assertTrue(requests[1], Regex("/t\\?ts=\\d{4}-\\d\\d-\\d\\dT\\d\\d%3A\\d\\d%3A\\d\\d(%2B|-)\\d{4}&cb=\\d{8}&reg=gdpr,coppa&consent=CQexampleTCString&lmt=0" +
            "&at=00%3A01%3A01.500&asset=http%3A%2F%2Fcdn%2Fv.mp4&v=1,2,3,4,5,6,7,8,11,12,13,14").matches(requests[1]))
    }
}
