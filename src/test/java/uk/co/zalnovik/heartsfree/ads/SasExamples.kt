/*
 * Drives the display SDK from the app's side. Each public example first calls start(), which
 * routes Robolectric's log to the console, aims the OM script URL at AdExample's server and
 * initialises the SDK; it then sets further system properties that point the ad call,
 * configuration or log intake at that server. The ad-call examples share render(), which requests
 * an ad, lets the SDK's factory pick a renderer, renders it on the main dispatcher while pumping
 * the looper through finishPageLoad(), then attaches an EventTracker. The interstitial and bidding
 * examples share showInterstitial() and loadBid(), which poll flags set by listeners in bounded
 * waits. Results come out through AdExample.say, shots and the server's recorded requests.
 */
package uk.co.zalnovik.heartsfree.ads

import ads.request.AdRequestInfo
import android.view.View
import android.view.ViewGroup
import app.ad2.Ad2
import app.video.DefaultAdRendererFactory
import app.video.MraidRenderer
import app.video.VpaidAdRenderer
import app.video.SASAdRendererConfiguration
import app.video.ViewTracker
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lifecycle.EventTracker
import sdk.display.MraidEnvironment
import ads.request.AdRequestManager
import android.preference.PreferenceManager
import android.webkit.WebView
import app.DeviceInfo2
import app.ad2.AdRequestSettings
import app.error.AdStorageException
import app.remoteconfig.RemoteConfigFetcher
import config.RemoteConfig
import kotlinx.coroutines.runBlocking
import log.node.MediationLogNode
import logging.AdFeedbackLogger
import lorvitor.OmSdkAdapter
import model.AdPlacement
import network.NetworkUtils
import org.robolectric.shadows.ShadowLog
import reporting.AdLoadReporter
import sdk.display.DisplaySdk
import uk.co.zalnovik.heartsfree.AdExample
import uk.co.zalnovik.heartsfree.R
import com.callara.displaysdk.ad.interstitial.SASInterstitialManager
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdInfo
import biddingtypes.FormatType
import com.callara.displaysdk.bidding.Currency
import com.callara.displaysdk.bidding.SASBiddingAdResponse
import com.callara.displaysdk.bidding.SASBiddingManager
import com.callara.displaysdk.ad.nativead.SASNativeAdView
import com.callara.displaysdk.model.SASNativeAdAssets

/** The display SDK's examples (README, "Ad SDK examples"): the app's side of each job. */
object SasExamples {
    /**
     * Sets the OM script property before DisplaySdk.init runs, so anything init reads from it
     * already points at the example server.
     */
    private fun start() {
        ShadowLog.stream = System.out
        System.setProperty("sas.omsdk.url", AdExample.server.url() + "/omsdk-v1.js")
        DisplaySdk.init(AdExample.activity)
    }

    /** sas-config: the remote configuration of site 1234, or the exception the fetch ends in. */
    @JvmStatic
    fun config() {
        start()
        System.setProperty("sas.config.url", AdExample.server.url() + "/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER")
        try {
            // runBlocking holds the test thread until the suspending fetch returns or throws. Only
            // AdStorageException is caught, so any other exception leaves config() and ends the
            // example.
            val configuration = runBlocking { RemoteConfigFetcher(AdExample.activity).fetch(1234) }
            AdExample.say("configuration: ${configuration.json}")
        } catch (e: AdStorageException) {
            AdExample.say("no configuration: $e")
        }
    }

    /** sas-request: an ad call for a placement, with the user's consent refused under the GDPR. */
    @JvmStatic
    fun request() {
        start()
        System.setProperty("sas.url", AdExample.server.url())
        // apply() updates the in-memory preferences at once, so the request built below already
        // sees gdprApplies 1 and a purpose consent string of "0".
        PreferenceManager.getDefaultSharedPreferences(AdExample.activity).edit()
            .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "TC-STRING-OF-THE-CONSENT-TOOL")
            .putString("IABTCF_PurposeConsents", "0").apply()
        val settings = AdRequestSettings(AdExample.activity, DeviceInfo2, NetworkUtils.currentConnectionType())
        // This local reporter, unlike the shared one below, does not override send, so it prints
        // only the four load callbacks.
        val reporter = object : AdLoadReporter() {
            override fun onAdRequest(adPlacement: AdPlacement, url: String, parameters: Map<String, Any?>) =
                AdExample.say("onAdRequest $url $parameters")
            override fun onAdResponse(response: String, isEmpty: Boolean) = AdExample.say("onAdResponse empty=$isEmpty")
            override fun onAdRequestTimeout(exception: Exception) = AdExample.say("onAdRequestTimeout $exception")
            override fun onAdRequestError(exception: Exception) = AdExample.say("onAdRequestError $exception")
        }
        // Any exception from building or running the ad call is caught and printed as "no ad", so
        // a failed call still ends the example normally.
        try {
            val info = AdRequestInfo(AdPlacement(1234, 5678, 90, "sport=1"), null)
            val body = runBlocking { AdRequestManager(settings).requestAd(info, RemoteConfig(), reporter) }
            AdExample.say("ad: $body")
        } catch (e: Exception) {
            AdExample.say("no ad: $e")
        }
    }

    /** sas-log: an ad feedback entry with a mediation node, posted to the log intake. */
    @JvmStatic
    fun log() {
        start()
        System.setProperty("sas.log.url", AdExample.server.url() + "/v1/input")
        AdFeedbackLogger().logAdFeedback("The ad hides the game", listOf(MediationLogNode("Network", "2.1", "2.1.0", "NetworkAdapter")))
        // The one-second wait gives any post the logger sends in the background time to reach the
        // server before the example returns.
        AdExample.waitMs(1000)
    }

    /** sas-om: an OM measurement session for an HTML ad in a web view, with its loaded and impression events. */
    @JvmStatic
    fun om() {
        start()
        // A short wait lets the main looper run work queued by start() before the web view is
        // created.
        AdExample.waitMs(100)
        val webView = WebView(AdExample.activity)
        AdExample.content.addView(webView)
        webView.loadData("<html><body><h1>An HTML ad</h1></body></html>", "text/html", "UTF-8")
        // startSession may return null, so every later session call is a safe call. The final
        // getSession lookup shows what the adapter still holds for this web view after
        // finishSession.
        val session = OmSdkAdapter.getInstance().startSession(webView, null, false, false, null)
        AdExample.say("session: $session")
        session?.onAdLoaded()
        session?.onImpression()
        AdExample.waitMs(100)
        AdExample.shot("om-session")
        session?.finishSession()
        AdExample.waitMs(100)
        AdExample.say("session after finish: ${OmSdkAdapter.getInstance().getSession(webView)}")
    }

    /**
     * Used by render(). Besides the load callbacks it overrides send, printing each event's name,
     * response code and message.
     */
    private val reporter = object : AdLoadReporter() {
        override fun onAdRequest(adPlacement: AdPlacement, url: String, parameters: Map<String, Any?>) =
            AdExample.say("onAdRequest $url $parameters")
        override fun onAdResponse(response: String, isEmpty: Boolean) = AdExample.say("onAdResponse empty=$isEmpty")
        override fun onAdRequestTimeout(exception: Exception) = AdExample.say("onAdRequestTimeout $exception")
        override fun onAdRequestError(exception: Exception) = AdExample.say("onAdRequestError $exception")
        override fun send(eventName: String?, message: String?, severity: Int, responseCode: Int, impressionId: String?, params: Map<*, *>?) =
            AdExample.say("send $eventName ($responseCode): $message")
    }

    /** The ad of an ad call, rendered by the renderer the SDK picks for it into the app's content, with its tracker. */
    private fun render(configuration: SASAdRendererConfiguration): Pair<ViewTracker, EventTracker>? {
        // The ad-call URL is set here, so mraid() and nativeVideo() only need start() before
        // calling render().
        System.setProperty("sas.url", AdExample.server.url())
        val settings = AdRequestSettings(AdExample.activity, DeviceInfo2, NetworkUtils.currentConnectionType())
        val placement = AdPlacement(1234, 5678, 90)
        val ad = try {
            val body = runBlocking { AdRequestManager(settings).requestAd(AdRequestInfo(placement, null), RemoteConfig(), reporter) }
            // The response body is parsed into a list of ads and the first is taken. An empty list
            // makes first() throw, which the catch below turns into "no ad" and a null result.
            Ad2.listFromJson(body).first()
        } catch (e: Exception) {
            AdExample.say("no ad: $e")
            return null
        }
        val renderer = try {
            // A failure to create a renderer also ends in null. Callers destructure the result
            // with ?: return, so they skip the rest of their example.
            DefaultAdRendererFactory().createRenderer(ad, reporter, OmSdkAdapter.getInstance(), null, configuration, settings)
        } catch (e: Exception) {
            AdExample.say("no renderer: $e")
            return null
        }
        AdExample.say("renderer: ${renderer.javaClass.simpleName}")
        var view: View? = null
        // The launched block runs only while the main looper is pumped. The loop below pumps it in
        // 100 ms steps, at most 100 of them (about 10 s), and checks view before each step.
        CoroutineScope(Dispatchers.Main).launch {
            view = try { renderer.render(AdExample.activity) } catch (e: Exception) { AdExample.say("render failed: $e"); null }
        }
        for (i in 0 until 100) if (view == null) {
            AdExample.waitMs(100)
            // Each step also completes the page load, since a web-based renderer may wait for
            // onPageFinished from a web view that Robolectric never runs.
            finishPageLoad(renderer)
        }
        // If render threw or never finished, view stays null and render() returns null without
        // adding anything to the content.
        val shown = view ?: return null
        AdExample.content.addView(shown, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The tracker prints each URL it is handed. setAdTrackers takes the ad's trackers for the
        // placement's page, and start ties the tracker to the renderer and the shown view.
        val tracker = EventTracker(ad.clickThroughUrl()) { AdExample.say("tracker: $it") }
        tracker.setAdTrackers(ad, placement.pageId)
        tracker.start(renderer, shown)
        return renderer to tracker
    }

    // Runs the main looper in step with real time, so the player's progress timer ticks as on a device
    private fun playFor(ms: Long) {
        // Works in 10 ms steps. With ms = 1000 there are 100 iterations, each idling the looper
        // for 10 ms of virtual time and then sleeping 10 ms of real time, so about 1 s passes on
        // both clocks.
        for (t in 0 until ms step 10) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    // Robolectric's web view runs no page: the example plays the web engine and reports the ad page as loaded
    internal fun finishPageLoad(renderer: ViewTracker) {
        // Takes the presenter's web view for the two web-based renderers. Any other renderer, or a
        // presenter whose lateinit web view is not set yet, ends the call with nothing done.
        val webView = try {
            when (renderer) {
                is MraidRenderer -> renderer.presenter.webView
                is VpaidAdRenderer -> renderer.presenter.webView
                else -> null
            } as? android.webkit.WebView
        } catch (e: UninitializedPropertyAccessException) {
            null
        } ?: return
        val shadow = org.robolectric.Shadows.shadowOf(webView)
        // No loadDataWithBaseURL call yet means there is no page to finish, so the next polling
        // step tries again.
        val page = shadow.lastLoadDataWithBaseURL ?: return
        // The tag marks the web view as finished, so onPageFinished is sent once per web view even
        // though render() calls this on every polling step. A tag already set elsewhere would also
        // suppress it.
        if (webView.tag == null) {
            webView.tag = page
            shadow.webViewClient.onPageFinished(webView, page.baseUrl)
        }
    }

    /**
     * A depth-first search: root is tested first, then each child in order, and the first view of
     * the type is returned. It returns null when there is no match.
     */
    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    /** sas-native-video: a native video ad with its player, mute button, sound indicator, progress bar and close button. */
    @JvmStatic
    fun nativeVideo() {
        start()
        AdExample.server.put("/video.mp4", File("src/test/resources/ads/sas-video.mp4"))
        val configuration = SASAdRendererConfiguration(MraidEnvironment.PlacementType.INLINE, isCallToActionEnabled = true,
            closeButtonCountDownDuration = 1000, isProgressBarEnabled = true, isMuteButtonEnabled = true, isExpandTrackingEnabled = true)
        val (_, tracker) = render(configuration) ?: return
        // The play times add up to 3.8 s of looper time: 1 s before the first shot, 0.3 s after
        // the mute tap, then 2.5 s before the end shot.
        playFor(1000)
        AdExample.shot("native-video-playing")
        val mute = find(AdExample.content, app.ui.mute.MuteView::class.java)
        // The click goes to the first child of the mute view's first child, and the code expects
        // that first child to be a ViewGroup. With no MuteView, the tap is skipped and the line
        // below reports "sound on".
        mute?.let { (it.getChildAt(0) as ViewGroup).getChildAt(0).performClick() }
        playFor(300)
        AdExample.say("mute button: ${if (mute?.isMuted == true) "muted" else "sound on"}")
        playFor(2500)
        AdExample.shot("native-video-ended")
        // Each recorded request that contains /track/ is cut to the text after /track/ up to the
        // next space. For a request such as "GET /track/start HTTP/1.1", that gives "start".
        AdExample.say("tracking calls: ${AdExample.server.requests().filter { it.contains("/track/") }.map { it.substringAfter("/track/").substringBefore(" ") }}")
        // Closing the ad view sends the close through the tracker, and the wait lets the looper
        // run the work it queues.
        tracker.closeAdView(true)
        AdExample.waitMs(300)
    }

    /** sas-vast: a bid whose ad is a VAST video: its wrapper leads to an inline ad, merged into one ad, which the app shows as an interstitial. */
    @JvmStatic
    fun vast() {
        start()
        System.setProperty("sas.url", AdExample.server.url())
        System.setProperty("sas.config.url", AdExample.server.url() + "/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER")
        AdExample.server.put("/vast/wrapper.xml", File("src/test/resources/ads/sas-vast-wrapper.xml"))
        AdExample.server.put("/vast/inline.xml", File("src/test/resources/ads/sas-vast-inline.xml"))
        AdExample.server.put("/video.mp4", File("src/test/resources/ads/sas-video.mp4"))
        // loadBid returns null on a failed load, or after about 20 s without a callback, and that
        // ends the example.
        val bid = loadBid() ?: return
        // The bid's response holds the wrapper and inline ad merged into one, so its first ad
        // carries the video fields and tracker lists printed below.
        val merged = bid.adResponse.ads.first()
        AdExample.say("video ${merged.videoUrl} (${merged.videoResizeWidth}x${merged.videoResizeHeight}, ${merged.videoDurationInSeconds} s, " +
            "skippable after ${merged.videoSkipOffset} s), click-through ${merged.videoClickContinue}")
        AdExample.say("impressions ${merged.videoEvents}, click trackers ${merged.videoClicks}")
        AdExample.say("tracking events ${merged.videoTrackingEvents}, viewability ${merged.videoViewableEvents}")
        // The app shows the bid as an interstitial; the player's events and the impression reach the ad's own trackers
        showInterstitial(SASInterstitialManager(AdExample.activity, bid))
        // This runs after showInterstitial returns, when the ad has closed or the wait has timed
        // out, so it lists the tracking calls the interstitial's playback made.
        AdExample.say("tracking calls: ${AdExample.server.requests().filter { it.contains("/track/") }.map { it.substringAfter("/track/").substringBefore(" ") }}")
    }

    /** sas-mraid: an MRAID ad in a web view; the creative's mraid:// calls reach the bridge and the ad's tracker. */
    @JvmStatic
    fun mraid() {
        start()
        // Inline placement with the default renderer configuration. A null from render() ends the
        // example before any bridge call.
        val (_, tracker) = render(SASAdRendererConfiguration(MraidEnvironment.PlacementType.INLINE)) ?: return
        AdExample.waitMs(500)
        AdExample.shot("mraid-ad")
        // The web view is looked up in the content after render() has added it. If there is none,
        // the example returns without closing the tracker.
        val webView = find(AdExample.content, android.webkit.WebView::class.java) ?: return
        val shadow = org.robolectric.Shadows.shadowOf(webView)
        AdExample.say("page: ${shadow.lastLoadDataWithBaseURL?.data}")
        AdExample.say("last bridge script: ${shadow.lastEvaluatedJavascript}")
        // close is sent twice after expand, so the output shows how the bridge answers a close
        // that arrives after the ad has already closed.
        for (url in listOf("mraid://expand", "mraid://close", "mraid://close")) {
            // A hand-built request carrying the URL with the gesture flag set, passed to the
            // request-based shouldOverrideUrlLoading. Its return value is printed as handled.
            val request = object : android.webkit.WebResourceRequest {
                override fun getUrl() = android.net.Uri.parse(url)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = true
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            AdExample.say("creative opens $url: handled=${shadow.webViewClient.shouldOverrideUrlLoading(webView, request)}")
            AdExample.waitMs(100)
        }
        tracker.closeAdView(true)
    }

    /** sas-feedback: the ad's customer feedback dialog, its two buttons, then its dismissal. */
    @JvmStatic
    fun feedback() {
        start()
        val dialog = feedback.FeedbackDialog(AdExample.activity, sdk.SdkInfo.getVersion())
        dialog.setListener(object : feedback.FeedbackDialogContract.FeedbackDialogListener {
            override fun sendFeedback() = AdExample.say("sendFeedback")
            override fun whyThisAd() = AdExample.say("whyThisAd")
            override fun onDismiss() = AdExample.say("onDismiss")
        })
        dialog.show()
        AdExample.shot("feedback-dialog")
        // The buttons are found by their visible text in the latest dialog's window. A label with
        // no match is skipped, and "Why this ad?" is clicked before "Send feedback".
        val window = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
        for (label in listOf("Why this ad?", "Send feedback")) {
            val views = ArrayList<View>()
            window.findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT)
            views.firstOrNull()?.performClick()
        }
        // Dismissing after both clicks, then waiting, lets the onDismiss callback print last.
        dialog.dismiss(true)
        AdExample.waitMs(100)
    }

    /** sas-interstitial: an interstitial for a placement loads from the ad call, shows over the app, and closes with its close button. */
    @JvmStatic
    fun interstitial() {
        start()
        System.setProperty("sas.url", AdExample.server.url())
        System.setProperty("sas.config.url", AdExample.server.url() + "/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER")
        AdExample.server.put("/video.mp4", File("src/test/resources/ads/sas-video.mp4"))
        showInterstitial(SASInterstitialManager(AdExample.activity, AdPlacement(1234, 5678, 90)))
    }

    /** The app's side of an interstitial: it loads, shows, and closes with its close button; each callback printed. */
    private fun showInterstitial(manager: SASInterstitialManager) {
        // A text view added to the content, so the shots show the app's screen beneath the
        // interstitial.
        AdExample.content.addView(android.widget.TextView(AdExample.activity).apply { text = "The app's screen" })
        // ended is set both by a failed load and by a close, so every wait below stops on either
        // outcome.
        var loaded = false
        var ended = false
        manager.setListener(object : SASInterstitialManager.InterstitialManagerListener {
            override fun onInterstitialAdLoaded(adInfo: SASAdInfo) {
                AdExample.say("onInterstitialAdLoaded $adInfo")
                loaded = true
            }
            override fun onInterstitialAdFailedToLoad(exception: SASException) {
                AdExample.say("onInterstitialAdFailedToLoad $exception")
                ended = true
            }
            override fun onInterstitialAdShown() = AdExample.say("onInterstitialAdShown")
            override fun onInterstitialAdFailedToShow(exception: SASException) = AdExample.say("onInterstitialAdFailedToShow $exception")
            override fun onInterstitialAdClosed() {
                AdExample.say("onInterstitialAdClosed")
                ended = true
            }
            override fun onInterstitialAdAudioStart() = AdExample.say("onInterstitialAdAudioStart")
            override fun onInterstitialAdAudioStop() = AdExample.say("onInterstitialAdAudioStop")
            override fun onInterstitialAdClicked() = AdExample.say("onInterstitialAdClicked")
        })
        manager.load()
        // Waits in 100 ms steps, at most 200 (about 20 s), until the ad loads or fails. If the
        // limit passes with neither, the status is printed and show() is still called.
        for (i in 0 until 200) if (!ended && !loaded) AdExample.waitMs(100)
        AdExample.say("status: ${manager.getStatus()}")
        // A failed load returns before show(), since there is nothing to close.
        if (ended) return
        manager.show()
        // The user taps the close button once it shows
        val close = ArrayList<View>()
        // Each of up to 100 rounds runs 100 ms of looper and real time, then searches the window
        // for the close button's localised text. Once a match is found, later rounds skip the
        // search, so this takes at most about 10 s.
        for (i in 0 until 100) if (close.isEmpty()) {
            playFor(100)
            AdExample.activity.window.decorView.findViewsWithText(close, AdExample.activity.getString(R.string.sas_close), View.FIND_VIEWS_WITH_TEXT)
        }
        AdExample.shot("interstitial-shown")
        // If no close button was found, nothing is clicked, and the next loop waits the full 20 s
        // unless the ad closes by itself.
        close.firstOrNull()?.performClick()
        for (i in 0 until 200) if (!ended) AdExample.waitMs(100)
        AdExample.say("status: ${manager.getStatus()}")
        AdExample.shot("interstitial-closed")
    }

    /** A bid in euros for the interstitial placement, its bidding manager's callbacks printed; null when it fails. */
    private fun loadBid(): SASBiddingAdResponse? {
        // An interstitial placement priced in euros. The listener below sets done on success and
        // on failure, so the wait stops on either.
        val manager = SASBiddingManager(AdExample.activity, AdPlacement(1234, 5678, 90), FormatType.INTERSTITIAL, Currency.EUR)
        var bid: SASBiddingAdResponse? = null
        var done = false
        manager.listener = object : SASBiddingManager.BiddingManagerListener {
            override fun onBiddingManagerAdLoaded(sasAdResponse: SASBiddingAdResponse) {
                AdExample.say("onBiddingManagerAdLoaded ${sasAdResponse.getPrice()} for page ${sasAdResponse.adPlacement.pageId}")
                bid = sasAdResponse
                done = true
            }
            override fun onBiddingManagerAdFailedToLoad(exception: SASException) {
                AdExample.say("onBiddingManagerAdFailedToLoad ${exception.type}: ${exception.message}")
                done = true
            }
        }
        manager.loadAd()
        // Up to 200 waits of 100 ms. bid stays null on failure or timeout.
        for (i in 0 until 200) if (!done) AdExample.waitMs(100)
        return bid
    }

    /** sas-bidding: a bid in euros for an interstitial placement, with its price from the server's answer, or the error. */
    @JvmStatic
    fun bidding() {
        start()
        System.setProperty("sas.url", AdExample.server.url())
        System.setProperty("sas.config.url", AdExample.server.url() + "/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER")
        AdExample.server.put("/video.mp4", File("src/test/resources/ads/sas-video.mp4"))
        val bid = loadBid()
        // first() throws if no recorded request contains "/ac?". The first two space-separated
        // fields of the match are printed, for example the method and the path of the ad call.
        AdExample.say("ad call: ${AdExample.server.requests().first { it.contains("/ac?") }.split(" ").take(2).joinToString(" ")}")
        // The app uses the bid: an interstitial manager shows the bid's ad
        showInterstitial(SASInterstitialManager(AdExample.activity, bid ?: return))
    }

    /** sas-native: a native ad view in the app's screen fetches an ad and hands its assets to the listener; a tap on it. */
    @JvmStatic
    fun native() {
        start()
        System.setProperty("sas.url", AdExample.server.url())
        System.setProperty("sas.config.url", AdExample.server.url() + "/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER")
        val adView = SASNativeAdView(AdExample.activity)
        AdExample.content.addView(adView)
        var done = false
        adView.setNativeAdListener(object : SASNativeAdView.NativeAdListener {
            override fun onNativeAdLoaded(sasAdInfo: SASAdInfo, sasNativeAdAssets: SASNativeAdAssets) {
                AdExample.say("onNativeAdLoaded $sasAdInfo $sasNativeAdAssets")
                done = true
            }
            override fun onNativeAdFailedToLoad(exception: SASException) {
                AdExample.say("onNativeAdFailedToLoad ${exception.type}: ${exception.message}")
                done = true
            }
            override fun onNativeAdClicked() = AdExample.say("onNativeAdClicked")
            override fun onNativeAdRequestClose() = AdExample.say("onNativeAdRequestClose")
        })
        // Page 91, unlike page 90 used by the other examples here.
        adView.fetchAd(AdPlacement(1234, 5678, 91))
        for (i in 0 until 200) if (!done) AdExample.waitMs(100)
        AdExample.shot("native-ad")
        val texts = ArrayList<View>()
        // The "Install" text is found among the ad view's descendants, and its parent takes the
        // click. With no match, or a parent that is not a View, the example returns before
        // destroy().
        adView.findViewsWithText(texts, "Install", View.FIND_VIEWS_WITH_TEXT)
        (texts.firstOrNull()?.parent as? View)?.performClick() ?: return
        AdExample.waitMs(100)
        // The view is destroyed only after the tap and a short wait, so the click callback can
        // print first.
        adView.destroy()
    }
}
