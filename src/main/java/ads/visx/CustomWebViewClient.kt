/*
 * Drives the ad WebView from load to display and reports what happens to it. Clicks arrive through
 * URL overrides or resource loads and are sent to the browser or ClickHandler, with click, close
 * and leave-app events sent to both trackers. shouldInterceptRequest serves the MRAID script from
 * the app's assets. The first onPageFinished runs the init script, fires the MRAID ready event,
 * registers a volume observer, resolves the scroll anchor and starts an Open Measurement session
 * with its friendly obstructions. Errors and renderer crashes are only logged, except that a crash
 * of this client's own WebView also clears the MRAID container.
 */
package ads.visx

import android.app.Activity
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.appset.HdmiAudioReceiver
import app.appset.ScreenStateReceiver
import app.ad.manager.VisxAdController
import app.ad.manager.VolumeCallback
import app.layout.LayoutParamsHelper
import app.layout.LayoutUtils
import app.logging.Logger2
import app.logging.LogLevel
import app.logging.LogTarget
import app.mirevel.ClickHandler
import app.obstruction.AnchorObstructionListener
import app.scroll.ScrollParentFinder
import ui.dialog.AdState
import media.VolumeHelperUtils
import com.iab.omid.library.yoc.Omid
import com.iab.omid.library.yoc.adsession.AdSessionConfiguration
import com.iab.omid.library.yoc.adsession.AdSessionContext
import com.iab.omid.library.yoc.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.yoc.adsession.Owner
import com.iab.omid.library.yoc.adsession.Partner
import util.AndroidUtils
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * WebViewClient of the ad WebView: handles clicks, MRAID loading, errors and page completion.
 */
internal class CustomWebViewClient(private val manager: VisxAdController) : WebViewClient() {
    /**
     * Read once at construction, so every later use in this class acts on that WebView even if
     * manager.webView changes; the OM session setup below reads manager.webView again instead.
     */
    private val webView: AdWebView? = manager.webView
    /**
     * Set on the first pass through onPageFinished so the setup there runs once per client, even
     * when the page fires the callback again.
     */
    private var pageFinished = false

    /**
     * Sends a WARNING entry prefixed with "WebViewHasFailed :" to remote logging only; logName is
     * passed as the reporting method's name.
     */
    private fun logWebViewError(logMessage: String, logName: String) {
        Logger2.logEntry(
            LogTarget.REMOTE_LOGGING,
            LOG_TAG, "WebViewHasFailed : $logMessage", LogLevel.WARNING,
            logName,
            manager
        )
    }

    /**
     * Returns true for every non-empty URL, whether or not a browser opened, so the WebView itself
     * never navigates away from the ad; only an empty or null URL returns false and lets the
     * WebView load it.
     */
    private fun handleUrlLoading(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            Logger2.logEntry(
                LogTarget.CONSOLE_REMOTE_LOGGING,
                LOG_TAG,
                "URL null or empty",
                LogLevel.DEBUG,
                "processUrlLoading()",
                manager
            )
            return false
        }

        // Events fire only when openInBrowser reports success; an interstitial is reported closed
        // before the click, leave-app and landing-page events.
        if (AndroidUtils.openInBrowser(manager, url, false)) {
            if (manager.isInterstitial) {
                manager.actionTracker.onAdClosed()
                manager.internalTracker.onAdClosed()
            }
            manager.actionTracker.onAdClicked()
            manager.internalTracker.onAdClicked()
            manager.actionTracker.onAdLeftApplication()
            manager.internalTracker.onAdLeftApplication()
            manager.actionTracker.onLandingPageOpened(true)
            manager.internalTracker.onLandingPageOpened(true)
        }
        return true
    }

    /**
     * Catches clicks that show up as resource loads: if the loaded URL is one of the bridge's
     * landing-page URLs, loading stops and the link is opened through ClickHandler.
     */
    override fun onLoadResource(view: WebView, url: String) {
        Logger2.info("CustomWebViewClient onLoadResource: $url")
        super.onLoadResource(view, url)
        val jsBridge = manager.jsBridge
        val clickableUrls = jsBridge?.landingPageUrls
        // With no bridge, clickableUrls is also null and the check below is false, so both a
        // missing bridge and a missing URL list leave the load untouched.
        if (jsBridge != null && clickableUrls == null) return
        if (clickableUrls?.contains(url) == true) {
            var newUrl = url
            if (!newUrl.contains("http://") && !newUrl.contains("https://")) {
                newUrl = "http://$newUrl"
            }
            webView?.stopLoading()
            manager.actionTracker.onAdClicked()
            manager.internalTracker.onAdClicked()
            // Unlike handleUrlLoading, only the internal tracker gets the close event here, and
            // the leave-app and landing-page events are not sent.
            if (manager.isInterstitial) manager.internalTracker.onAdClosed()
            with(ClickHandler) { manager.openLink(newUrl, false) }
        }
    }

    override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
    ) {
        super.onReceivedError(view, request, error)
        logWebViewError(
            "Error M: ${error.description} error code: ${error.errorCode}", "onReceivedError"
        )
    }

    /**
     * Runs off the main thread for each resource request; any URL on the SDK host ending in
     * mraid.js gets the bundled asset, the exact favicon URL gets an empty answer, and all others
     * go to the default handling.
     */
    override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest
    ): WebResourceResponse? {
        if (request.url != null) {
            val requestUrl = request.url.toString()
            if (requestUrl.contains("https://mobile-sdk-android.visx.net")
                    && requestUrl.endsWith("mraid.js")) {
                try {
                    // Serve the bundled MRAID script instead of the remote one
                    val assetManager = manager.context.resources?.assets
                    val inputStream: InputStream? = assetManager?.open("visx/mraid.js")
                    // If opening the asset throws, the error is logged and execution falls through
                    // to super, so the script is then fetched as a normal request.
                    return WebResourceResponse("application/javascript", "utf-8", inputStream)
                } catch (e: Exception) {
                    logWebViewError(
                        "Resource loading for request: ${request.url} failed with message: ${
                            Log.getStackTraceString(
                                e
                            )
                        }", "shouldInterceptRequest"
                    )
                }
            } else if (requestUrl == "https://mobile-sdk-android.visx.net/favicon.ico") {
                // Answering 204 with no body ends the favicon request without network traffic.
                return WebResourceResponse(null, null, 204, "No Content", null, null)
            }
        }
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Newer callback taking a request; both overloads share handleUrlLoading so either API level
     * behaves the same.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

        val url = request.url.toString()
        return handleUrlLoading(url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return handleUrlLoading(url)
    }

    /**
     * Returning true tells the WebView the crash was handled and the app keeps running; returning
     * false lets the system kill the app process.
     */
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        var errorMessage =
            "Web content rendering process killed: WebView caused app crash" + view.hashCode() + " detail: " + detail
        // Only a crash of this client's own WebView is absorbed: its container is emptied so the
        // dead view is no longer shown, and the crash is logged as a warning.
        if (webView == view) {
            manager.mraidContainer?.removeAllViews()
            errorMessage =
                "Web content rendering process killed: WebView removed from view hierarchy: " + view.hashCode() + " detail: " + detail
            logWebViewError(errorMessage, "onRenderProcessGone")
            Logger2.logEntry(
                LogTarget.CONSOLE_REMOTE_LOGGING,
                LOG_TAG,
                "AdRenderingFailedWithException : $errorMessage",
                LogLevel.WARNING,
                "onRenderProcessGone",
                manager
            )
            return true
        }
        // A crash of some other WebView is reported as an error with ad unit and advertiser ids
        // before the app is allowed to die.
        Logger2.logEntry(
            LogTarget.REMOTE_ERROR,
            LOG_TAG,
            "AdViewCrashed : $errorMessage AdUnitID: ${manager.adUnitId} AdvertiserID: ${manager.getAdvertiserId()}",
            LogLevel.ERROR,
            "onRenderProcessGone",
            manager
        )
        Logger2.logEntry(
            LogTarget.CONSOLE_REMOTE_ERROR,
            LOG_TAG,
            "WebViewHasFailed : $errorMessage",
            LogLevel.WARNING,
            "onRenderProcessGone",
            manager
        )
        return false
    }

    override fun onPageFinished(view: WebView, url: String) {
        // The whole setup runs only on the first finished page; with a null webView nothing
        // happens and pageFinished stays false.
        if (!pageFinished && webView != null) {
            pageFinished = true
            super.onPageFinished(view, url)
            // The init script must run before the state is set and ready is fired, so the page's
            // MRAID object exists when the event arrives.
            webView.runJs(manager.getInitScript())
            webView.setState(AdState.DEFAULT)
            webView.runJs("mraid.fireEvent('ready');")
            webView.absoluteScreenSize
            manager.adState = AdState.DEFAULT
            manager.internalTracker.onAdLoadingFinished(
                manager,
                "HTML Ad loaded in the VisxAdViewContainer."
            )
            LayoutParamsHelper.updateLayoutSize(manager)
            webView.visibility = View.VISIBLE

            // Follow system volume changes while the ad is shown
            synchronized(manager) {
                if (!manager.isVolumeObserverDisabled) {
                    val context = manager.context
                    if (manager.volumeObserver == null) {
                        val callback = VolumeCallback(manager)
                        if (VolumeHelperUtils.volumeHandler == null) {
                            VolumeHelperUtils.volumeHandler = Handler(Looper.getMainLooper())
                        }
                        (context as Activity).volumeControlStream = AudioManager.STREAM_MUSIC
                        val observer = VolumeHelperUtils.VolumeObserver(VolumeHelperUtils.volumeHandler, callback)
                        // Registered on the application context with descendants included, so
                        // changes under any system setting, volume among them, reach the observer.
                        context.applicationContext.contentResolver
                            .registerContentObserver(Settings.System.CONTENT_URI, true, observer)
                        manager.volumeObserver = observer
                        // Calls onChange once directly instead of waiting for the first system
                        // notification.
                        observer.onChange(true)
                    }
                }
            }

            // Only banner-style ads with no anchor yet look for a scrolling parent; when none is
            // found the warning is logged and viewElement stays null for the position call below.
            if (manager.viewElement == null && !manager.isInterstitial) {
                if (ScrollParentFinder.findScrollParent(manager.b()) != null) {
                    manager.viewElement =
                        ScrollParentFinder.findScrollParent(manager.b().parent as ViewGroup)
                } else {
                    Logger2.logEntry(
                        LogTarget.REMOTE_LOGGING,
                        "VisxAdSDKManager",
                        "AnchorViewNotFound : Understitial effect cannot be applied. There is no AnchorView in the view hierarchy as a parent view",
                        LogLevel.WARNING, "autoDetectAnchorView",
                        manager
                    )
                }
            }
            // Default position comes from the root view rectangle relative to viewElement, which
            // may still be null here.
            webView.setDefaultPosition(LayoutUtils.getRootViewRect(manager.context, manager.viewElement))

            // Activate Open Measurement and start an HTML ad session
            val appContext = manager.context.applicationContext
            // The guard field is set to true before the setup steps, so this block runs only while
            // it is false and later pages skip it.
            val omidManager = Omid.a
            val omidContext = appContext.applicationContext
            com.iab.omid.library.yoc.utils.g.a(omidContext, "Application Context cannot be null")
            if (!omidManager.a) {
                omidManager.a = true
                if (com.iab.omid.library.yoc.internal.i_2.f == null) {
                    val volumeProvider = com.iab.omid.library.yoc.devicevolume.b_2()
                    val volumeController = com.iab.omid.library.yoc.devicevolume.e_2()
                    com.iab.omid.library.yoc.internal.i_2.f =
                        com.iab.omid.library.yoc.internal.i_2(volumeController, volumeProvider)
                }
                val omidInternal = com.iab.omid.library.yoc.internal.i_2.f
                val volumeSource = com.iab.omid.library.yoc.devicevolume.a_2()
                // The no-argument Handler binds to the calling thread's looper, which is the main
                // thread here because WebView callbacks run on it.
                val omidHandler = Handler()
                omidInternal.d = com.iab.omid.library.yoc.devicevolume.d_2(
                    omidHandler,
                    omidContext,
                    volumeSource,
                    omidInternal
                )
                com.iab.omid.library.yoc.internal.b_2.d.a(omidContext)
                com.iab.omid.library.yoc.utils.a_2.a(omidContext)
                com.iab.omid.library.yoc.utils.c_2.c = omidContext.resources.displayMetrics.density
                com.iab.omid.library.yoc.utils.c_2.a = omidContext.getSystemService("window") as WindowManager?
                val hdmiFilter = IntentFilter("android.media.action.HDMI_AUDIO_PLUG")
                // Both receivers are registered on the application context and are never
                // unregistered in this class, so they live as long as the process.
                omidContext.registerReceiver(HdmiAudioReceiver(), hdmiFilter)
                com.iab.omid.library.yoc.internal.g.b.a = omidContext.applicationContext
                com.iab.omid.library.yoc.internal.a_2.f.a(omidContext)
                com.iab.omid.library.yoc.internal.j.d.a = WeakReference(omidContext)
                val screenFilter = IntentFilter("android.intent.action.SCREEN_OFF")
                screenFilter.addAction("android.intent.action.SCREEN_ON")
                omidContext.registerReceiver(ScreenStateReceiver(), screenFilter)
            }
            if (!omidManager.a) {
                Logger2.logEntry(
                    LogTarget.REMOTE_LOGGING,
                    "OMSDKUtil",
                    "OMContextFailed : Open Measurement SDK failed to activate",
                    LogLevel.INFO,
                    "ensureOmidActivated",
                    manager
                )
            } else {
                Logger2.logEntry(
                    LogTarget.CONSOLE_REMOTE_LOGGING,
                    "OMSDKUtil",
                    "OMInitialized",
                    LogLevel.DEBUG,
                    "ensureOmidActivated",
                    manager
                )
            }
            // Failures building the configuration or partner are logged remotely and rethrown,
            // which ends onPageFinished before any session is created; because pageFinished is
            // already true, the setup is not retried.
            val configuration = try {
                AdSessionConfiguration(Owner.NONE)
            } catch (e: IllegalArgumentException) {
                Logger2.logEntry(
                    LogTarget.REMOTE_LOGGING,
                    "OMSDKUtil",
                    "OMConfigurationFailed: OMSDK Error: Supplied impression owner is null: " + Log.getStackTraceString(e),
                    LogLevel.NOTICE,
                    "getHtmlAdSession",
                    manager
                )
                throw IllegalArgumentException("OMSDK Error: Supplied impression owner is null", e)
            }
            val partner = try {
                if (TextUtils.isEmpty("ExamplePartner")) {
                    throw IllegalArgumentException("Name is null or empty")
                }
                if (TextUtils.isEmpty("null")) {
                    throw IllegalArgumentException("Version is null or empty")
                }
                Partner()
            } catch (e: IllegalArgumentException) {
                Logger2.logEntry(
                    LogTarget.REMOTE_LOGGING,
                    "OMSDKUtil",
                    "OMPartnerUnknown: OMSDK Error: Partner name and/or version name not found: " + Log.getStackTraceString(e),
                    LogLevel.INFO,
                    "getHtmlAdSession",
                    manager
                )
                throw IllegalArgumentException("OMSDK Error: Partner name and/or version name not found", e)
            }
            val omWebView = manager.webView
            com.iab.omid.library.yoc.utils.g.a(omWebView, "WebView is null")
            val adSessionContext = AdSessionContext(partner, omWebView)
            if (!omidManager.a) {
                throw IllegalStateException("Method called before OM SDK activation")
            }
            // Each session gets a fresh random UUID as its identifier and is stored on manager for
            // later use.
            val adSession = com.iab.omid.library.yoc.adsession.OmSession(
                configuration,
                adSessionContext,
                UUID.randomUUID().toString()
            )
            adSession.registerAdView(manager.webView)
            manager.omSession = adSession
            val closeButton = manager.closeButton
            val closePurpose = FriendlyObstructionPurpose.CLOSE_AD
            // The close button is reported with the CLOSE_AD purpose through a global-layout
            // listener rather than immediately; with no close button, this step is skipped.
            if (closeButton != null) {
                val viewTreeObserver: ViewTreeObserver? = closeButton.viewTreeObserver
                viewTreeObserver?.addOnGlobalLayoutListener(
                    AnchorObstructionListener(closeButton, adSession, closePurpose, "Close button")
                )
            }
            manager.omSession?.c()
            val friendlyObstructionViews = manager.friendlyObstructionViews
            val session = manager.omSession
            // Each stored pair supplies a view and its reason text; entries whose view is null are
            // skipped, and the map keys are not used.
            for (entry in friendlyObstructionViews.entries) {
                val value = entry.value
                val obstructionView = value.first
                val reason = value.second
                val otherPurpose = FriendlyObstructionPurpose.OTHER
                if (obstructionView != null) {
                    val viewTreeObserver: ViewTreeObserver? = obstructionView.viewTreeObserver
                    viewTreeObserver?.addOnGlobalLayoutListener(
                        AnchorObstructionListener(obstructionView, session, otherPurpose, reason)
                    )
                }
            }
            Logger2.logEntry(
                LogTarget.CONSOLE_REMOTE_LOGGING,
                "VisxAdSDKManager",
                "OMSessionStarted",
                LogLevel.DEBUG,
                "startOMSDKSession",
                manager
            )
            Logger2.logEntry(
                LogTarget.CONSOLE_REMOTE_LOGGING,
                LOG_TAG,
                "WebViewDidFinishLoading",
                LogLevel.DEBUG,
                "onPageFinished",
                manager
            )
        }
    }

    /**
     * Legacy error callback used on older API levels; it logs the same way as the request-based
     * overload.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        logWebViewError("Error: $description error code: $errorCode", "onReceivedError")
    }

    companion object {
        private const val LOG_TAG = "CustomWebViewClient"
    }
}
