package uk.co.zalnovik.heartsfree.ads

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.CalendarContract
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.ad.BrandingWrapperView
import app.ad.VisxAdContainer
import app.ad.manager.VisxAdController
import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import uk.co.zalnovik.heartsfree.AdExample
import java.io.File

/**
 * The web-ad SDK (com.zendelia.visx) as an app embeds it: a controller for one ad unit, its two container views in the
 * app's layout, an ActionTracker that prints every callback. README, "Ad SDK examples".
 */
object VisxExamples {
    /** The ad server's https front: the SDK's HttpClient takes only https connections. */
    @JvmStatic
    var front: TlsFront? = null

    /** What an app sets up for its ad unit: a 320x50 banner in the host's layout, its URLs pointed at the ad server's https front. */
    @JvmStatic
    fun controller(): VisxAdController {
        front?.close()
        front = TlsFront.start(AdExample.server.url())
        System.setProperty("visx.url", front!!.url())
        System.setProperty("visx.logging.url", front!!.url())
        val controller = VisxAdController()
        controller.context = AdExample.activity
        controller.adUnitId = "1234567"
        controller.actionTracker = PrintingTracker
        controller.isInlineEnabled = false
        controller.storedWidth = 320
        controller.storedHeight = 50
        controller.isActive = true
        controller.adContainer = VisxAdContainer(controller)
        controller.mraidContainer = BrandingWrapperView(controller)
        controller.mraidContainer!!.addView(controller.adContainer)
        AdExample.content.addView(controller.mraidContainer)
        return controller
    }

    /** Runs the main looper until the request is answered; once the markup is in the web view, its page finishes, as on a device. */
    @JvmStatic
    fun load(controller: VisxAdController) {
        var finished: Any? = null
        waitFor {
            // Robolectric's web view finishes no page itself: its client hears it here, once a markup (the client is set with it)
            val webView = controller.webView as WebView?
            val page = webView?.let { shadowOf(it).lastLoadDataWithBaseURL }
            if (page != null && page !== finished) {
                finished = page
                shadowOf(webView).webViewClient.onPageFinished(webView, page.baseUrl)
            }
            AdExample.callbacks.any { it.startsWith("onAdLoadingF") }
        }
        AdExample.waitMs(300)
    }

    /** Runs the main looper, in real time too (the SDK's requests run on their own threads), until done or 20 s. */
    @JvmStatic
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            AdExample.waitMs(20)
            Thread.sleep(10)
        }
    }

    /** visx-request: requests an ad for the unit; with no -Dad file the server has no fill. */
    @JvmStatic
    fun request() {
        val controller = controller()
        controller.startAdRequest()
        load(controller)
        AdExample.shot("visx-request")
        for (request in AdExample.server.requests()) println("request: $request")
    }

    /** visx-webview: the ad's HTML in the web view, mraid.js answered from the assets, then the page-ready sequence. */
    @JvmStatic
    fun webview() {
        val controller = controller()
        controller.startAdRequest()
        load(controller)
        val page = shadowOf(controller.webView as WebView).lastLoadDataWithBaseURL
        println("page: ${page.baseUrl} ${page.data}")
        val mraid = mraidScript(controller)
        println("mraid.js: ${mraid?.mimeType} ${mraid?.data?.bufferedReader()?.readLine()}")
        println("ready sequence: ${controller.getInitScript()} mraid.setState('${controller.adState}'); mraid.fireEvent('ready');")
        println("page gets last: ${lastScript(controller)}")
        println("state: ${controller.adState}")
        AdExample.shot("visx-webview")
    }

    /** visx-bridge: the ad page's bridge calls, in turn (-Dad=src/test/resources/ads/visx-bridge.html). */
    @JvmStatic
    fun bridge() {
        AdExample.server.put("/picture.png", File("src/test/resources/ads/image.png"))
        AdExample.server.put("/video.mp4", File("src/test/resources/ads/visx-video.mp4"))
        calendarApp()
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        val controller = controller()
        controller.startAdRequest()
        load(controller)
        var script = lastScript(controller)
        for ((name, args) in calls(shadowOf(controller.webView as WebView).lastLoadDataWithBaseURL.data)) {
            val answer = call(controller, name, args)
            println("page calls mraid_bridge.$name(${args.joinToString { "'$it'" }}) -> $answer")
            AdExample.waitMs(100)
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { dialog ->
                println("dialog: ${shadowOf(dialog).message}, taps ${dialog.getButton(AlertDialog.BUTTON_POSITIVE).text}")
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                waitFor { lastScript(controller)!!.contains("storePicture") }
            }
            println("state: ${controller.adState}")
            lastScript(controller).takeIf { it != script }?.let { script = it; println("page gets: $it") }
            AdExample.shot("visx-bridge-$name")
        }
    }

    /** visx-expand: the page expands its ad into the expand activity; closing puts the ad back in the app's layout. */
    @JvmStatic
    fun expand() {
        val controller = controller()
        controller.startAdRequest()
        load(controller)
        call(controller, "expand", emptyList())
        AdExample.waitMs(300)
        println("expanded: state ${controller.adState}, the ad in ${shownIn(controller)}")
        AdExample.shot("visx-expand")
        call(controller, "close", emptyList())
        AdExample.waitMs(300)
        println("closed: state ${controller.adState}, the ad in ${shownIn(controller)}")
        AdExample.shot("visx-expand-closed")
    }

    /** visx-interstitial: a loaded interstitial shown full screen in its activity, closed with the back key. */
    @JvmStatic
    fun interstitial() {
        val controller = controller()
        controller.isInterstitial = true
        controller.startAdRequest()
        load(controller)
        controller.e()
        AdExample.waitMs(300)
        println("shown: the ad in ${shownIn(controller)}")
        AdExample.shot("visx-interstitial")
        val activity = resumed()
        println("back pressed in ${activity.javaClass.simpleName}")
        (activity as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        AdExample.waitMs(300)
        println("closed: finishing ${activity.isFinishing}, state ${controller.adState}")
        AdExample.shot("visx-interstitial-closed")
    }

    /** visx-landing: the page opens a landing page in the SDK's in-app browser; its bar's buttons, then close. */
    @JvmStatic
    fun landing() {
        val controller = controller()
        controller.startAdRequest()
        load(controller)
        call(controller, "openInAppView", listOf("https://shop.example/landing?item=42"))
        AdExample.waitMs(300)
        val landing = resumed()
        val webView = (landing.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as WebView
        println("landing page: ${landing.javaClass.simpleName} shows ${shadowOf(webView).lastLoadedUrl}")
        AdExample.shot("visx-landing")
        val bar = (webView.parent as android.view.ViewGroup).getChildAt(1) as android.view.ViewGroup
        for (i in 0 until bar.childCount) {
            val button = bar.getChildAt(i)
            button.performClick()
            AdExample.waitMs(100)
            println("taps ${button.javaClass.simpleName}: landing page finishing ${landing.isFinishing}")
        }
        AdExample.shot("visx-landing-closed")
    }

    /** The app's feed: the ad between two screens of text in a scroll view, which the ad takes as its anchor. */
    @JvmStatic
    fun feed(controller: VisxAdController): android.widget.ScrollView {
        val scroll = android.widget.ScrollView(AdExample.activity)
        val list = android.widget.LinearLayout(AdExample.activity).apply { orientation = android.widget.LinearLayout.VERTICAL }
        AdExample.content.removeView(controller.mraidContainer)
        list.addView(android.widget.TextView(AdExample.activity).apply { text = "news above the ad"; height = 1200 })
        list.addView(controller.mraidContainer)
        list.addView(android.widget.TextView(AdExample.activity).apply { text = "news below the ad"; height = 2400 })
        scroll.addView(list)
        AdExample.content.addView(scroll)
        controller.isInlineEnabled = true
        controller.setAnchorView(scroll)
        return scroll
    }

    /** Scrolls the feed to y and lets the SDK follow. */
    @JvmStatic
    fun scrollTo(scroll: android.widget.ScrollView, y: Int) {
        scroll.scrollTo(0, y)
        AdExample.waitMs(200)
    }

    /** Where the ad's view is: its parent and its place on the screen. */
    @JvmStatic
    fun where(view: android.view.View?): String {
        val at = IntArray(2)
        view?.getLocationOnScreen(at)
        return "${view?.parent?.javaClass?.simpleName} at y ${at[1]} (view y ${view?.y}, ${view?.width} x ${view?.height})"
    }

    /** visx-sticky: the answer's sticky effect moves the ad out of the feed, stuck to the screen's bottom while the feed scrolls. */
    @JvmStatic
    fun sticky() {
        val controller = controller()
        val scroll = feed(controller)
        controller.startAdRequest()
        load(controller)
        println("effect ${controller.placementEffect}: the ad in ${where(controller.adContainer)}")
        AdExample.shot("visx-sticky")
        for (y in listOf(600, 1800)) {
            scrollTo(scroll, y)
            println("feed at $y: the ad in ${where(controller.adContainer)}, its place in ${where(controller.mraidContainer)}")
            AdExample.shot("visx-sticky-$y")
        }
    }

    /** visx-understitial: the answer's understitial effect; the ad's page moves against the feed's scroll, showing it through a window. */
    @JvmStatic
    fun understitial() {
        val controller = controller()
        val scroll = feed(controller)
        controller.startAdRequest()
        load(controller)
        println("effect ${controller.placementEffect}: the ad in ${where(controller.webView)}")
        for (y in listOf(300, 900, 1500)) {
            scrollTo(scroll, y)
            println("feed at $y: the ad's page in ${where(controller.webView)}")
            AdExample.shot("visx-understitial-$y")
        }
    }

    /** visx-takeover: the page asks for a branded takeover; the brand's sticky shows over the feed and follows it. */
    @JvmStatic
    fun takeover() {
        val controller = controller()
        val scroll = feed(controller)
        controller.startAdRequest()
        load(controller)
        for ((name, args) in calls(shadowOf(controller.webView as WebView).lastLoadDataWithBaseURL.data)) {
            println("page calls mraid_bridge.$name(${args.joinToString { "'$it'" }}) -> ${call(controller, name, args)}")
            AdExample.waitMs(500)
        }
        val takeover = controller.jsBridge.brandedTakeoverSticky
        println("takeover: ${where(takeover?.container)}")
        AdExample.shot("visx-takeover")
        scrollTo(scroll, 900)
        println("feed at 900: takeover ${where(takeover?.container)}")
        AdExample.shot("visx-takeover-900")
    }

    /** The activity in front. */
    @JvmStatic
    fun resumed(): android.app.Activity =
        androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
            .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED).last()

    /** The activity whose screen holds the ad. */
    @JvmStatic
    fun shownIn(controller: VisxAdController): String {
        var context = controller.adContainer?.rootView?.findViewById<android.view.View>(android.R.id.content)?.context
        while (context is android.content.ContextWrapper && context !is android.app.Activity) context = context.baseContext
        return context?.javaClass?.simpleName ?: "no window"
    }

    /** The device has a calendar app that takes new events. */
    @JvmStatic
    fun calendarApp() {
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "calendar"; name = "calendar.Insert" } }
        shadowOf(AdExample.activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI), info)
    }

    /** The page's direct bridge calls, mraid_bridge.name('arg', ...); one a line, in order. */
    @JvmStatic
    fun calls(page: String): List<Pair<String, List<String>>> =
        Regex("mraid_bridge\\.(\\w+)\\((.*)\\);").findAll(page).map { call ->
            call.groupValues[1] to Regex("'([^']*)'").findAll(call.groupValues[2]).map { it.groupValues[1] }.toList()
        }.toList()

    /** Calls the bridge as the web view does for the page's script. */
    @JvmStatic
    fun call(controller: VisxAdController, name: String, args: List<String>): Any? =
        controller.jsBridge.javaClass.methods.first { it.name == name && it.parameterCount == args.size }
            .invoke(controller.jsBridge, *args.toTypedArray())

    /** The last script the SDK ran in the page. */
    @JvmStatic
    fun lastScript(controller: VisxAdController): String? =
        controller.webView?.let { shadowOf(it as WebView).lastLoadedUrl?.substringAfter("javascript:") }

    /** How the web view's client answers the page's request for mraid.js. */
    @JvmStatic
    fun mraidScript(controller: VisxAdController): WebResourceResponse? {
        val webView = controller.webView as WebView
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://mobile-sdk-android.visx.net/mraid.js")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        return shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request)
    }

    /** Prints each callback the SDK makes to the app. */
    object PrintingTracker : ActionTracker {
        override fun onAdRequestStarted(visxAdManager: VisxAdManager) = AdExample.say("onAdRequestStarted")
        override fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String) =
            AdExample.say("onAdResponseReceived $price $currency")
        override fun onAdLoadingStarted(visxAdManager: VisxAdManager) = AdExample.say("onAdLoadingStarted")
        override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) = AdExample.say("onAdLoadingFinished $message")
        override fun onAdSizeChanged(width: Int, height: Int) = AdExample.say("onAdSizeChanged $width x $height")
        override fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, code: Int, sendExtensions: Boolean) =
            AdExample.say("onAdLoadingFailed $code$message")
        override fun onAdClicked() = AdExample.say("onAdClicked")
        override fun onAdClosed() = AdExample.say("onAdClosed")
        override fun stickyAdClosed(visxAdManager: VisxAdManager) = AdExample.say("stickyAdClosed")
        override fun stickyAdOpened(visxAdManager: VisxAdManager) = AdExample.say("stickyAdOpened")
        override fun stickyAdWillBeClosed(visxAdManager: VisxAdManager) = AdExample.say("stickyAdWillBeClosed")
        override fun onAdLeftApplication() = AdExample.say("onAdLeftApplication")
        override fun onAdResumeApplication() = AdExample.say("onAdResumeApplication")
        override fun onVideoFinished() = AdExample.say("onVideoFinished")
        override fun onInterstitialWillBeClosed() = AdExample.say("onInterstitialWillBeClosed")
        override fun onInterstitialClosed() = AdExample.say("onInterstitialClosed")
        override fun onEffectChange(effect: String) = AdExample.say("onEffectChange $effect")
        override fun onLandingPageOpened(isFullscreen: Boolean) = AdExample.say("onLandingPageOpened $isFullscreen")
        override fun onAdViewable() = AdExample.say("onAdViewable")
    }
}
