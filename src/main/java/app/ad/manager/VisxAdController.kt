/*
 * Runs one ad placement from identifier lookup to teardown. startAdRequest either starts an
 * identifier task or, when a shared user ID is stored, derives a first-party ID and calls
 * initAdView. initAdView builds a fresh JavaScriptBridge and AdWebView and posts a RefreshRunnable
 * through scheduleRefresh; setupAdView later loads the built markup, sizes the views and attaches
 * the close button and sticky handler. applyEffect, applyUnderstitialEffect and onScrollProgress
 * switch the placement between inline, understitial, sticky and fullscreen, and getInitScript
 * gives the page its starting state. The many public fields are shared with helper classes that
 * get this instance, and context must be an Activity for UI posting and interstitials.
 */
package app.ad.manager

import app.ad.BrandingWrapperView
import app.ad.ContainerCallbackImpl
import app.ad.VisxAdContainer
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.GridView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import visx.api.AdResponseHandler
import visx.api.HttpRequest
import visx.api.RefreshRunnable
import app.quanorel.bridge.JavaScriptBridge
import ads.response.AdValidator
import app.closebutton.CloseButtonLayout
import app.closebutton.CloseHandler
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.safedk.android.utils.Logger
import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.modal.VisxInterstitialActivity
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import features.FeatureSettings
import app.identifiers.AdvertisingIdTask
import app.identifiers.AppSetIdTask
import app.layout.LayoutParamsHelper
import app.layout.LayoutUtils
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import app.logging.RemoteLogWriter
import markup.MarkupBuilder
import media.MediaVolumeHelper
import media.VolumeHelperUtils
import app.appset.MessageBuilder
import ui.dialog.AdState
import ui.dialog.ExpandProperties
import app.orientation.OrientationPropertiesHandler
import org.json.JSONException
import org.json.JSONObject
import params.ParamBuilder
import placement.PlacementType
import placement.RenderType
import app.scroll.GridScrollListener
import app.scroll.ManualUnderstitialHandler
import app.scroll.ListScrollListener
import app.scroll.LoaderDelegate
import app.scroll.RecyclerScrollListener
import app.scroll.ScrollParentFinder
import app.scroll.StickyHandler
import app.scroll.UnderstitialHandler
import ad.tracking.InternalActionTracker
import util.ColorSettings
import util.EnvironmentInfo
import util.NumberParser
import util.UuidGenerator
import validation.AuidValidator
import app.visibility.ExposureListener
import ads.visx.AdWebView
import ads.visx.CustomWebViewClient
import ads.visx.VisxChromeClient
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap
import java.util.UUID
import kotlin.math.ceil

/**
 * The constructor is declared to throw JSONException, so callers must handle it. Almost all state
 * is kept in the public mutable fields at the end of the class, which helpers given this instance
 * read and write directly.
 */
class VisxAdController @Throws(JSONException::class) constructor() : VisxAdManager(), ExposureListener {

    /**
     * Drives the automatic inline-to-sticky switch. It only acts in sticky mode or with sticky
     * enabled, and only when the handler's position and stickyMode are both "auto". Progress of 99
     * or more arms stickyActive; a later drop to the threshold or below turns sticky on, once.
     * Example with threshold 50: 100 arms it, 70 does nothing, 45 triggers it. threshold!! throws
     * if the threshold is null.
     */
    override fun onScrollProgress(progress: Double) {
        if (isStickyMode || isStickyEnabled) {
            stickyHandler?.takeIf {
                it.properties.position == "auto"
                        && it.properties.stickyMode == "auto"
            }?.let { handler ->
                if (progress >= 99) {
                    handler.stickyActive = true
                }
                if (handler.stickyActive &&
                    progress <= handler.properties.threshold!! &&
                    !handler.stickyEnabled
                ) {
                    // Set before any work so later progress values cannot trigger the switch a
                    // second time for this handler.
                    handler.stickyEnabled = true
                    // An understitial is measured by its container's screen position relative to
                    // the root rect, in dips; a negative y means the container is above the root
                    // top, so the ad sticks to the top.
                    if (handler.manager.isUnderstitial) {
                        val rootRect = LayoutUtils.getRootViewRect(handler.manager.context, handler.manager.viewElement)
                        val pointOffset = Point(0, 0)
                        val baseLoc = IntArray(2)
                        handler.manager.mraidContainer?.getLocationOnScreen(baseLoc)
                        pointOffset.x = LayoutUtils.pixelsToDips(baseLoc[0] - rootRect.left, handler.manager.context)
                        pointOffset.y = LayoutUtils.pixelsToDips(baseLoc[1] - rootRect.top, handler.manager.context)

                        handler.position = if (pointOffset.y < 0) "top" else "bottom"
                    } else {
                        // Otherwise the view offset decides: a y of zero or more sticks the ad to
                        // the bottom, a negative y sticks it to the top.
                        val offset = LayoutUtils.getViewOffset(handler.manager)

                        handler.position = if (offset.y >= 0) "bottom" else "top"
                    }
                    // Interstitials never become sticky. For inline ads the tracker is told first,
                    // then the branded takeover is hidden and the brand markup and label are
                    // blanked before the sticky effect is applied.
                    if (!handler.manager.isInterstitial) {
                        handler.manager.actionTracker.stickyAdOpened(handler.manager)
                        handler.manager.cancelTimer()
                        if (handler.webAdView != null && handler.adView != null && handler.containerWrapper != null) {
                            handler.manager.addBrandMarkup("")
                            handler.manager.showAdLabel("")
                            handler.applyStickyEffect()
                        } else {
                            handler.logError(
                                "Some or all parameters for initializing Inline to Sticky are null",
                                "initInlineToSticky"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the first video element only: a paused video is played and then paused, a playing
     * one is just paused, so it ends paused either way.
     */
    override fun c() {
        webView?.runJs("var vid = document.querySelector('video');if(vid) {if(vid.paused) {vid.play();} vid.pause();}")
    }

    override fun d() {
        // NOP
    }

    /**
     * Shows the ad as an interstitial. A failed load reports error code 202 and stops, and an
     * existing interstitialView makes the call do nothing. Otherwise the container is stored under
     * adUnitId, which is the same value passed to the activity as an extra. The placement is then
     * switched to interstitial, the close button is made visible and the activity is started.
     */
    override fun e() {
        if (isFailed) {
            val message = "Interstitial with $adUnitId failed to load, modal view will not be displayed"
            Logger2.warn(message)
            actionTracker.onAdLoadingFailed(
                this,
                message,
                202,
                true
            )
            return
        }
        if (interstitialView != null) {
            return
        }
        // interstitialContainers is a static map shared by every controller, so a second
        // controller with the same adUnitId replaces this entry.
        interstitialContainers[adUnitId] = adContainer
        isInterstitial = true
        placementType = PlacementType.INTERSTITIAL
        setupCloseButton()
        CloseHandler.setCloseButtonVisibility(this, true)
        val activityContext = context
        val intent = Intent(activityContext, VisxInterstitialActivity::class.java)
        intent.putExtra("ad_unit_id_key", adUnitId)
        intent.putExtra("color_key", colorKey)
        // Assigning flags replaces any earlier flags, and addFlags then ORs in NO_ANIMATION on the
        // same intent.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val startIntent = intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        try {
            // The cast is inside the try, so a context that is not an Activity ends in the catch
            // and is logged remotely instead of crashing. A finishing activity is reported as an
            // interruption and no activity is started.
            if ((activityContext as Activity).isFinishing) {
                VisxInterstitialActivity.InterstitialErrorReporter.reportInterruption(this)
                return
            }
            startActivityWithSafeDk(activityContext, startIntent)
        } catch (e: Exception) {
            val stackTraceString = Log.getStackTraceString(e)
            Logger2.logEntry(
                LogTarget.REMOTE_ERROR, "VisxInterstitialActivity",
                MessageBuilder.newTaggedBuilder("VisxInterstitialActivity", "TAG", "InterstitialFailed : ")
                    .append(stackTraceString).toString(),
                LogLevel.ERROR, "start", this
            )
        }
    }

    /**
     * Tears the placement down. ColorSettings.DEFAULT_COLOR is a shared value and is reset to -1
     * here. isDestroyed is set first so that a later setupCloseButton creates no new button.
     */
    override fun f() {
        ColorSettings.DEFAULT_COLOR = -1
        isDestroyed = true
        // Observer removal is done under this instance's lock. A failing unregister is only logged
        // at verbose level, and the observer is still dropped.
        synchronized(this) {
            val observerContext = context
            volumeObserver?.let { observer ->
                try {
                    observerContext.applicationContext.contentResolver.unregisterContentObserver(observer)
                } catch (e: Exception) {
                    Log.v("MediaVolumeHelper", e.message.toString())
                }
                // The volume handler is a static in VolumeHelperUtils, so clearing it affects
                // every user of that helper, not just this ad.
                VolumeHelperUtils.volumeHandler?.let {
                    it.removeCallbacksAndMessages(null)
                    VolumeHelperUtils.volumeHandler = null
                }
                volumeObserver = null
            }
        }
        // Drops the queued RefreshRunnable and every callback and message on mainHandler, so no
        // refresh runs after destruction.
        pendingRunnable?.let {
            mainHandler.removeCallbacks(pendingRunnable!!)
            mainHandler.removeMessages(0)
            mainHandler.removeCallbacksAndMessages(null)
            pendingRunnable = null
        }
        uiHandler?.let {
            it.removeCallbacksAndMessages(null)
            uiHandler = null
        }
        omSession?.let {
            it.b()
            omSession?.a()
            omSession = null
            Logger2.logEntry(
                LogTarget.CONSOLE_REMOTE_LOGGING, "VisxAdSDKManager", "OMSessionStopped",
                LogLevel.DEBUG, "stopOMSDKSession", this
            )
        }
        mediaVolumeHelper?.let {
            mediaVolumeHelper!!.release()
            mediaVolumeHelper = null
        }
        interstitialView?.let {
            interstitialView = null
        }

        // The views are destroyed later on the UI thread through runOnUiThread, while the clean-up
        // below runs at once on the calling thread.
        scheduleDestroy()

        pendingCallbacks.clear()
        Logger2.logEntry(
            LogTarget.CONSOLE_REMOTE_LOGGING, "VisxAdSDKManager", "WebViewDidDeinit",
            LogLevel.DEBUG, "logDeinit", this
        )
        Logger2.logEntry(
            LogTarget.CONSOLE_REMOTE_LOGGING, "VisxAdSDKManager",
            MessageBuilder.newTaggedBuilder("VisxAdSDKManager", "TAG", "AdViewDeinit AdUnitID: ")
                .append(adUnitId).append(" AdvertiserID: ").append(providedAdvertiserId).toString(),
            LogLevel.DEBUG, "logDeinit", this
        )
        // Resets the placement effect handler's cached viewport to -1 by -1 and its last effect to
        // "none".
        with(jsBridge.placementEffectHandler) {
            lastViewportWidth = -1
            lastViewportHeight = -1
            lastEffect = "none"
        }
        loaderDelegate?.let {
            it.logo?.cancel()
            loaderDelegate = null
        }
        // These registries are shared statics keyed by container hash, so clearing them drops the
        // scroll listeners recorded for every controller, not only this one.
        with(UnderstitialHandler) {
            listenerRegistry.clear()
            recyclerListenerRegistry.clear()
            listListenerRegistry.clear()
            gridListenerRegistry.clear()
            UnderstitialHandler.ScrollHandlerHelper.setupScrollHandler(this@VisxAdController)
        }
        // On a RecyclerView anchor every scroll listener is cleared. setAnchorView(null) then
        // re-runs the automatic scroll-parent search from b().
        viewElement?.let {
            if (it is RecyclerView) {
                it.clearOnScrollListeners()
            }
            setAnchorView(null)
        }
        stickyHandler?.removeScrollListener()
    }

    /**
     * Starts a new ad load unless the ad was unloaded. Any running OM session is stopped and
     * environment data is collected before an identifier is chosen.
     */
    @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
    fun startAdRequest() {
        if (isUnloaded) {
            Logger2.logAtLevel("VisxAd unloaded, will not init new Ad call", LogLevel.INFO)
            return
        }
        omSession?.let {
            it.b()
            omSession?.a()
            omSession = null
            Logger2.logEntry(
                LogTarget.CONSOLE_REMOTE_LOGGING, "VisxAdSDKManager", "OMSessionStopped",
                LogLevel.DEBUG, "stopOMSDKSession", this
            )
        }
        dataStore.collect(this)
        // With Google Play services available, the advertising ID task is started. The three catch
        // blocks all report failure code 100 and log a console warning; only the message prefix
        // differs.
        val googleServicesExist = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        if (googleServicesExist) {
            try {
                AdvertisingIdTask.startAdvertisingIdTask(this)
            } catch (e: RuntimeException) {
                val message = "VIS.X AdRequest runtime exception: ${e.message}"
                actionTracker.onAdLoadingFailed(
                    this,
                    "VIS.X: Ad request has failed due to an exception. See stack trace for additional information.",
                    100,
                    true
                )
                Logger2.logEntry(
                    LogTarget.CONSOLE, "VisxAdSDKManager", message,
                    LogLevel.WARNING, "VisxAdSDKManager.adRequestFailed()", this
                )
            } catch (e: Exception) {
                val message = "VIS.X AdRequest exception: ${e.message}"
                actionTracker.onAdLoadingFailed(
                    this,
                    "VIS.X: Ad request has failed due to an exception. See stack trace for additional information.",
                    100,
                    true
                )
                Logger2.logEntry(
                    LogTarget.CONSOLE, "VisxAdSDKManager", message,
                    LogLevel.WARNING, "VisxAdSDKManager.adRequestFailed()", this
                )
            } catch (t: Throwable) {
                val message = "VIS.X AdRequest error: ${t.message}"
                actionTracker.onAdLoadingFailed(
                    this,
                    "VIS.X: Ad request has failed due to an exception. See stack trace for additional information.",
                    100,
                    true
                )
                Logger2.logEntry(
                    LogTarget.CONSOLE, "VisxAdSDKManager", message,
                    LogLevel.WARNING, "VisxAdSDKManager.adRequestFailed()", this
                )
            }
        } else {
            // Without Play services, the stored shared user ID decides the path. When it is empty,
            // the app-set ID is fetched and initAdView is not called from here.
            Logger2.logAtLevel("GooglePlayServices not available on the device.", LogLevel.INFO)
            val inputAKAProvider = PreferenceManager.getDefaultSharedPreferences(context).getString("visxSharedUserId", "") ?: ""
            if (inputAKAProvider.isEmpty()) {
                AppSetIdTask.fetchAppSetId(this)
            } else {
                val inputId = PreferenceManager.getDefaultSharedPreferences(context).getString("visxSharedNamespace", "") ?: ""
                // a stored namespace is only used when it is a valid, non-nil UUID
                val namespace = if (inputId.isNotEmpty()) {
                    if (inputId != "00000000-0000-0000-0000-000000000000" &&
                        UuidGenerator.uuidPattern.matcher(inputId).matches()
                    ) {
                        UUID.fromString(inputId)
                    } else {
                        UuidGenerator.defaultNamespace
                    }
                } else {
                    UuidGenerator.defaultNamespace
                }
                val inputAKA = PreferenceManager.getDefaultSharedPreferences(context).getString("visxSharedUserId", "") ?: ""
                // firstPartyId is a name-based UUID built from the chosen namespace and the stored
                // user ID. It is written to the USER "id" key, the same key setAdvertiserId
                // writes, so the later write wins.
                firstPartyId = UuidGenerator.nameUuidFromNamespace(namespace, inputAKA).toString()

                dataStore.put2(EnvironmentInfo.Category.USER, "id", firstPartyId)

                if (firstPartyId.isEmpty()) {
                    val message = "First Party ID acquisition procedure fails - not using firstPartyID."
                    Logger2.logEntry(
                        LogTarget.CONSOLE_REMOTE_LOGGING, "FirstPartyID", message,
                        LogLevel.WARNING, "setFirstPartyID", this
                    )
                }
                // On this path the web view is set up immediately, since no asynchronous ID lookup
                // is pending.
                initAdView()
            }
        }

    }

    /**
     * Prepares a fresh web view for a new load. The ad unit ID is validated and sticky mode is
     * cleared. The UI handler is created or emptied. The old bridge is deactivated before it is
     * replaced, so the page it served gets no more calls.
     */
    fun initAdView() {
        AuidValidator.validate(adUnitId)
        isStickyMode = false
        if (uiHandler == null) {
            uiHandler = Handler(Looper.getMainLooper())
        } else {
            uiHandler!!.removeCallbacksAndMessages(null)
        }
        jsBridge.deactivate()
        cancelTimer()
        jsBridge = JavaScriptBridge(this)
        webView = AdWebView(context, jsBridge, this)
        // Leftover children with ids 10001 and 10002 are removed from the wrapper. After a removal
        // at index 0 the others shift, so the index 1 check then sees what was the third child.
        if (mraidContainer != null) {
            with(mraidContainer!!) {
                if (getChildAt(0) != null &&
                    getChildAt(0).id == 10001
                ) {
                    removeViewAt(0)
                }
                if (getChildAt(1) != null &&
                    getChildAt(1).id == 10002
                ) {
                    removeViewAt(1)
                }
                if (getChildAt(childCount) != null &&
                    getChildAt(childCount).id == 10002
                ) {
                    removeViewAt(childCount)
                }
            }
        }
        // Remote debugging of web contents is switched on only when the app's FLAG_DEBUGGABLE bit
        // is set.
        WebView.setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        webView?.webViewClient = CustomWebViewClient(this)
        webView?.webChromeClient = VisxChromeClient(this)

        // Lets media in the creative start without a user tap.
        webView?.settings?.mediaPlaybackRequiresUserGesture = false

        adContainer?.callback = ContainerCallbackImpl(this)

        // Skipped only for interstitials with inline disabled. getAdSize gives pixels, and the
        // stored widthPx and heightPx hold dips; later code converts them back with dipToPixels.
        if (isInlineEnabled || !isInterstitial) {
            val adSize = LayoutUtils.getAdSize(this)
            widthPx = LayoutUtils.pixelsToDips(adSize.width, context)
            heightPx = LayoutUtils.pixelsToDips(adSize.height, context)
        }

        runOnUiThread { applyInlineSize(this) }

        adContainer?.addContent(webView)

        Logger2.logEntry(
            LogTarget.CONSOLE_REMOTE_LOGGING, "VisxAdSDKManager",
            MessageBuilder.newTaggedBuilder("VisxAdSDKManager", "TAG", "AdViewAdded AdUnitID: ")
                .append(adUnitId).append(" AdvertiserID: ").append(providedAdvertiserId).toString(),
            LogLevel.DEBUG, "init", this
        )
        // Queues the RefreshRunnable. This does nothing while isActive is false.
        scheduleRefresh()

        viewabilityMonitor = OrientationPropertiesHandler(this)

        mediaVolumeHelper = MediaVolumeHelper(context)
    }

    /**
     * Installs the understitial scroll behaviour, but only for "understitial-mini". Any other
     * effect just resets the scroll handler helper and returns.
     */
    fun applyUnderstitialEffect() {
        if (placementEffect != "understitial-mini") {
            UnderstitialHandler.ScrollHandlerHelper.setupScrollHandler(this)
            return
        }
        runOnUiThread { applyCurrentSize(this) }
        val anchor = viewElement
        if (anchor is RecyclerView) {
            // The shared listeners are taken off first so those added below are not attached
            // twice; the app's own listeners stay.
            for (listener in UnderstitialHandler.recyclerListenerRegistry.values) {
                anchor.removeOnScrollListener(listener as RecyclerView.OnScrollListener)
            }
        }
        val container = adContainer
        val element = viewElement
        if (container == null || element == null) {
            Logger2.logEntry(
                LogTarget.REMOTE_LOGGING, "UnderstitialHandler",
                "UnderstitialEffectFailed : " +
                        "Some required properties (context, visxAdViewContainer, viewElement or adCellLayout) have null value",
                LogLevel.NOTICE, "parameterError", this
            )
            return
        }
        // The handler gets the shared offsets array, so updates to its values are seen through
        // this controller's offsets field.
        val handler = UnderstitialHandler(container, element, understitialFlag, offsets)
        adContainer?.understitialHandler = handler
        when (element) {
            is RecyclerView -> {
                val layoutManager = element.layoutManager
                // Only Linear, Grid and StaggeredGrid layout managers are accepted; any other
                // layout manager, or none, stops here.
                if (layoutManager !is LinearLayoutManager &&
                    layoutManager !is GridLayoutManager &&
                    layoutManager !is StaggeredGridLayoutManager
                ) {
                    Logger2.logEntry(
                        LogTarget.REMOTE_LOGGING, "UnderstitialHandler",
                        "UnderstitialEffectFailed : " +
                                "Unhandled LayoutManager. Layout manager need to be of type LinearLayoutManager",
                        LogLevel.NOTICE, "layoutManagerError", this
                    )
                    return
                }
                Logger2.logEntry(
                    LogTarget.REMOTE_LOGGING, "UnderstitialHandler", "UnderstitialEffectSuccess",
                    LogLevel.DEBUG, "initRecyclerHandler", this
                )
                handler.recyclerScrollListener = RecyclerScrollListener(handler)
                // The registry is keyed by container hash, so each container has one listener.
                // Every registered listener is then added to this RecyclerView, including those of
                // other ads; they were removed first, so none is attached twice.
                UnderstitialHandler.recyclerListenerRegistry[container.hashCode()] = handler.recyclerScrollListener!!
                for (entry in UnderstitialHandler.recyclerListenerRegistry.entries) {
                    element.addOnScrollListener(entry.value as RecyclerView.OnScrollListener)
                }
            }
            is ListView -> {
                Logger2.logEntry(
                    LogTarget.REMOTE_LOGGING, "UnderstitialHandler", "UnderstitialEffectSuccess",
                    LogLevel.DEBUG, "initListHandler", this
                )
                handler.listViewScrollListener = ListScrollListener(handler)
                UnderstitialHandler.listListenerRegistry[container.hashCode()] = handler.listViewScrollListener!!
                // An AbsListView holds one scroll listener, so it gets this ad's own.
                element.setOnScrollListener(handler.listViewScrollListener)
            }
            is GridView -> {
                Logger2.logEntry(
                    LogTarget.REMOTE_LOGGING, "UnderstitialHandler", "UnderstitialEffectSuccess",
                    LogLevel.DEBUG, "initGridHandler", this
                )
                handler.gridScrollListener = GridScrollListener(handler)
                UnderstitialHandler.gridListenerRegistry[container.hashCode()] = handler.gridScrollListener!!
                // An AbsListView holds one scroll listener, so it gets this ad's own.
                element.setOnScrollListener(handler.gridScrollListener)
            }
            is ScrollView -> handler.attachScrollListener(this, element)
            is NestedScrollView -> handler.attachScrollListener(this, element)
            else -> Logger2.logEntry(
                LogTarget.REMOTE_LOGGING, "UnderstitialHandler",
                "UnderstitialEffectFailed : " +
                        "Unsupported view type element. The supported type are RecyclerView and ScrollView. Please select one of these",
                LogLevel.NOTICE, "viewTypeError", this
            )
        }
    }

    /**
     * Runs only while isActive. Because skipFirstEffect starts true, the first call only clears
     * it. Later calls with inline enabled reset the effect to "none", set the width to the root
     * width in dips, cancel the loader logo and move the web view back to y 0.
     */
    fun scheduleRefresh() {
        if (isActive) {
            if (isInlineEnabled && !skipFirstEffect) {
                applyEffect("none")
                widthPx = LayoutUtils.pixelsToDips(LayoutUtils.getRootViewRect(context, viewElement).width(), context)
                UnderstitialHandler.ScrollHandlerHelper.setupScrollHandler(this)
                loaderDelegate?.apply {
                    logo?.cancel()
                }
                webView?.y = 0F
            } else {
                skipFirstEffect = false
            }
            // Any earlier RefreshRunnable and what-0 messages are removed before the new one is
            // posted, so only one refresh is queued at a time.
            mainHandler.removeMessages(0)
            if (pendingRunnable != null) {
                mainHandler.removeCallbacks(pendingRunnable!!)
            }
            pendingRunnable = RefreshRunnable(this)
            mainHandler.post(pendingRunnable!!)
            sdkReadyState = 1
            viewabilityMonitor?.reset()
        }
    }

    /**
     * Loads the ad markup into the web view and lays out the placement. On an interstitial the
     * viewability monitor is marked handled first. The web view is taken out of the container
     * before being reloaded or recreated and added back, so it is never added twice.
     */
    @Throws(JSONException::class)
    fun setupAdView() {
        if (isInterstitial) {
            viewabilityMonitor?.apply {
                handled = true
            }
        }
        internalTracker.manager.actionTracker.onAdLoadingStarted(this)
        webView?.also { adContainer?.removeView(it) }

        webView?.reload() ?: run {
            webView = AdWebView(context, jsBridge, this)
        }

        webView?.apply {
            // Id 50 is what setupCloseButton later reads as the close button's anchorId.
            id = 50
        }

        // The first touch removes this listener and stops the page's duration timer;
        // onTouchCleared returns false, so the touch still reaches the page.
        webView?.setOnTouchListener { view, event -> onTouchCleared(this, view, event) }

        adContainer?.addContent(webView)

        jsBridge.clearExitAlertData()

        webView?.isClickable = true

        // The built markup replaces markupHtml, so a later call builds on the already built value.
        markupHtml = MarkupBuilder.build(this, markupHtml)
        val addedHTMLData = "" + markupHtml

        // A separate WebView is created only to read the default user agent for the log line
        // below.
        val userAgent = WebView(context).settings.userAgentString

        // Loading with a fixed base URL gives the markup an origin, and relative resources resolve
        // against it.
        webView?.loadDataWithBaseURL(
            "https://mobile-sdk-android.visx.net", addedHTMLData,
            "text/html", "utf-8", null
        )
        Logger2.logEntry(
            LogTarget.CONSOLE_REMOTE_LOGGING, "VisxAdSDKManager",
            MessageBuilder.newTaggedBuilder(
                "VisxAdSDKManager", "TAG",
                "WebViewDidInit URL: https://mobile-sdk-android.visx.net UserAgent: "
            ).append(userAgent).toString(),
            LogLevel.DEBUG, "setupAdView", this
        )
        webView?.webViewClient = CustomWebViewClient(this)

        webView?.webChromeClient = VisxChromeClient(this)

        setupCloseButton()

        // Caps the height by the aspect ratio when the ad is taller than wide, with the division
        // done in Double. Example: widthPx 300, widthRatio 16 and heightRatio 9 give ceil(300.0 /
        // 16 * 9) = ceil(168.75) = 169. With widthRatio still at its default 0, the height stays.
        if (heightPx > widthPx && widthRatio > 0) {
            heightPx = ceil(widthPx.toDouble() / widthRatio * heightRatio).toInt()
        }
        // Sizes are kept in pixels. Example: widthPx 300 and heightPx 250 at density 2 give a 600
        // by 500 size, also stored as the CREATIVE calculatedSize.
        webViewSize = Size(
            LayoutUtils.dipToPixels(widthPx, context),
            LayoutUtils.dipToPixels(heightPx, context)
        )
        val calculatedSize = JSONObject().also {
            it.put("width", LayoutUtils.dipToPixels(widthPx, context).toDouble())
            it.put("height", LayoutUtils.dipToPixels(heightPx, context).toDouble())
        }

        dataStore.put2(EnvironmentInfo.Category.CREATIVE, "calculatedSize", calculatedSize)

        adContainer?.visibility = View.VISIBLE
        webView?.visibility = View.VISIBLE
        mraidContainer?.visibility = View.VISIBLE
        LayoutParamsHelper.setLayoutSize(
            mraidContainer,
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        // The external label is applied only when no API or creative label was set through
        // showAdLabel, and only when it is not empty.
        if (adLabelEnabled) {
            if (!labelOverridden) {
                mraidContainer?.let { container ->
                    if (advertisingLabel.isNotEmpty()) {
                        container.setAdvertisingLabel(advertisingLabel)
                    } else {
                        Log.w("VISX_SDK --->", "External Advertising Label is empty, will be ignored")
                    }
                }
            } else {
                Log.w("VISX_SDK --->", "API or Creative is overriding Ad Label display")
            }
        }

        // The manager behind the web view is registered for exposure changes before the
        // StickyHandler is built; onScrollProgress in this class is what reads that handler.
        if (isStickyEnabled) {
            webView?.let { adWebView ->
                if (adWebView.managerRef.get() != null) {
                    adWebView.exposureChangeObservable.listeners.add(adWebView.managerRef.get() as ExposureListener)
                }
            }
            stickyHandler = StickyHandler(this@VisxAdController)
        }

        Logger2.logEntry(
            LogTarget.CONSOLE_REMOTE_LOGGING, "VisxAdSDKManager",
            MessageBuilder.newTaggedBuilder("VisxAdSDKManager", "TAG", "AdViewInit AdUnitID: ")
                .append(adUnitId).append(" AdvertiserID: ").append(providedAdvertiserId).toString(),
            LogLevel.DEBUG, "setupAdView", this
        )
    }

    fun setAnchorView(newAnchorView: View?) {
        // Only these scrollable types are accepted. Anything else, including null, starts an
        // automatic search for a scroll parent from b(), whose result (or null) becomes the anchor.
        if (newAnchorView is ScrollView ||
            newAnchorView is RecyclerView ||
            newAnchorView is NestedScrollView ||
            newAnchorView is ListView ||
            newAnchorView is GridView
        ) {
            viewElement = newAnchorView
            return
        }
        Log.w("VISX_SDK --->", "AnchorView is not of type ScrollView, RecyclerView, NestedScrollView or ListView. Automatic search for anchor view activated")
        viewElement = ScrollParentFinder.findScrollParent(this.b())
    }

    /**
     * Picks the ID sent as ifa: the provided advertiser ID first, then the first-party ID, then
     * deviceId. Example: provided "" and firstPartyId "abc" give "abc".
     */
    fun getAdvertiserId(): String {
        return when {
            providedAdvertiserId.isNotEmpty() -> providedAdvertiserId
            firstPartyId.isNotEmpty() -> firstPartyId
            else -> deviceId
        }
    }

    /**
     * Never returns null: without a wrapper it returns a new View that has no parent.
     */
    override fun b(): View {
        return mraidContainer ?: View(context)
    }

    /**
     * Creates the close button once and never after destruction. It is added to the container only
     * when it has no parent, anchored to the web view's id and scaled by density. When the button
     * or web view is missing, an error is logged remotely instead.
     */
    fun setupCloseButton() {
        if (closeButton == null && !isDestroyed) {
            closeButton = CloseButtonLayout(context)
            closeButton!!.setOnClickListener { view ->
                onCloseClicked(
                    this,
                    view
                )
            }
        }
        if (closeButton?.parent == null) {
            adContainer?.addContent(closeButton)
        }
        CloseHandler.setCloseRegionActive2(this, isInterstitial)
        val button = closeButton
        val adWebView = webView
        if (button != null && adWebView != null) {
            button.anchorId = adWebView.id
            button.scale = density
            button.updateLayout()
        } else {
            val loggerMessage =
                "CloseButtonFailed : " +
                        "CloseEventRegion and/or VisxAdView is null. Close button position not set"
            Logger2.logEntry(
                LogTarget.REMOTE_ERROR,
                "CloseHandler",
                loggerMessage,
                LogLevel.ERROR,
                "setCloseButtonPosition",
                this
            )
        }

        if (isInterstitial) {
            CloseHandler.setCloseButtonVisibility(this, true)
        }
    }

    /**
     * Does nothing unless the container has a modal view callback. Interstitial closes notify both
     * trackers before the general close event and the callback.
     */
    fun onModalClosed() {
        if (adContainer?.modalViewCallback != null) {
            if (isInterstitial) {
                actionTracker.onInterstitialClosed()
                internalTracker.onInterstitialClosed()
            }
            actionTracker.onAdClosed()
            adContainer?.modalViewCallback?.let {
                adContainer?.modalViewCallback?.onClosed()
            }
        }
    }

    /**
     * Synchronized, so concurrent requests build their URLs one at a time. Caller parameters with
     * an empty key or value are dropped, and their keys are URL-encoded. If encoding throws, the
     * raw key is kept.
     */
    @Synchronized
    @Throws(PackageManager.NameNotFoundException::class)
    fun sendAdRequest() {
        val params = HashMap<String, String>().also {
            for (entry in requestParams.entries) {
                var key = entry.key
                val value = entry.value
                if (!key.isNullOrEmpty() && !value.isNullOrEmpty()) {
                    try {
                        key = URLEncoder.encode(key, "UTF-8")
                    } catch (ignored: UnsupportedEncodingException) {
                    }
                    it[key] = value
                }
            }
        }
        // This local map hides the requestParams field. The builder's params go in first, then
        // auid, then the caller's params, so a caller key such as "auid" overrides the built one.
        val requestParams = HashMap<String, String>().also {
            if (ParamBuilder.instance == null) {
                ParamBuilder.instance = ParamBuilder()
            }
            ParamBuilder.cachedValue = ""

            it.putAll(
                ParamBuilder.instance?.buildParams(
                    this
                )!!
            )
            it["auid"] = adUnitId
            it.putAll(params)
        }

        Logger2.logEntry(
            LogTarget.REMOTE_LOGGING, "VisxAdSDKManager", "Ad Request Ready with paramMap: $requestParams",
            LogLevel.DEBUG, "sendAsync()", this
        )
        val responseHandler = AdResponseHandler(this)
        val tHandler = internalTracker

        // create and fire the call for asynchronous work
        val httpRequest = HttpRequest(AdResponseHandler.ResponseMessageHandler(responseHandler.manager))

        // Building the Url and add parameters to the URL that is used to retrieve the new Ad
        val sb = StringBuilder(System.getProperty("visx.url", "https://t.visx.net") + "/adj")
        // Values are URL-encoded and keys appended as they are. Example: {a:"1 2", b:"x"} gives
        // ?a=1+2&b=x. HashMap iteration order decides the key order, and the count check leaves no
        // trailing ampersand.
        if (!requestParams.isEmpty()) {
            var count = 0
            sb.append("?")
            for (key in requestParams.keys) {
                val value = requestParams[key]
                sb.append(key)
                sb.append("=")
                if (value != null) {
                    var result = value
                    try {
                        result = URLEncoder.encode(value, "UTF-8")
                    } catch (ignored: UnsupportedEncodingException) {
                    }
                    sb.append(result)
                }
                if (count != requestParams.size - 1) {
                    sb.append("&")
                }
                count++
            }
        }
        httpRequest.isRetry = false
        httpRequest.execute(HttpRequest.Method.GET, sb.toString(), null)
        // notify Tracker of ad request
        tHandler.onAdRequestStarted(responseHandler.manager)
    }

    val density: Float
        get() = context.resources.displayMetrics.density

    /**
     * Builds the script that gives the page its starting state. Each segment is only built inside
     * webView?.let. expandProperties is set to the full absolute size in dips.
     */
    fun getInitScript(): String {
        val absoluteSize = LayoutUtils.getAbsoluteSize(context)
        val width = LayoutUtils.pixelsToDips(absoluteSize.width, context)
        val height = LayoutUtils.pixelsToDips(absoluteSize.height, context)
        expandProperties = ExpandProperties(width, height, false)
        val strBuilder = StringBuilder().append(webView?.let {
            "window.MRAID_ENV = {version: '3.0', sdk: 'VISX SDK', sdkVersion: 'null', appId: 'com.zendelia.visx.sdk', ifa: '${getAdvertiserId()}', limitAdTracking: ${limitAdTracking}};"
        })
            .append(webView?.let { "mraid.setState('${AdState.LOADING}');" })
            .append(webView?.let { "non_mraid.setAbsSize('${absoluteSize.width}','${absoluteSize.height}');" })
            .append(webView?.let { "mraid.setDensity('${when {
                LayoutUtils.isActivityOrApplication(context) -> context.resources.displayMetrics.density
                else -> 1f.also {
                    LayoutUtils.logContextError("getDensity")
                }
            }}');" })
            .append(webView?.let { "mraid.setDefaultStickyProperties('${(webView?.managerRef?.get() as VisxAdController?)?.stickyHandler?.properties?.threshold}','${(webView?.managerRef?.get() as VisxAdController?)?.stickyHandler?.properties?.width}','${(webView?.managerRef?.get() as VisxAdController?)?.stickyHandler?.properties?.height}','${(webView?.managerRef?.get() as VisxAdController?)?.stickyHandler?.properties?.position}','${(webView?.managerRef?.get() as VisxAdController?)?.stickyHandler?.properties?.stickyMode}');" })
            .append(webView?.let {
                val heightStr = heightPx.toString()
                val widthStr = widthPx.toString()
                val maxHeight = adContainer?.height.toString()
                val maxWidth = adContainer?.width.toString()
                // When both sizes are above 1 they are also sent as the maximum. Example: 320 by
                // 50 gives (320, 50, 320, 50). A height of 0 makes the container's pixel width and
                // height the maximum instead.
                when {
                    NumberParser.parse(heightStr) > 1 && NumberParser.parse(widthStr) > 1 -> "mraid.initPlacementDimensions(${widthStr}, ${heightStr}, ${widthStr}, ${heightStr});"
                    else -> "mraid.initPlacementDimensions(${widthStr}, ${heightStr}, ${maxWidth}, ${maxHeight});"
                }
            })
            .append(webView?.let { "mraid.initPlacementEffect('${placementEffect.ifEmpty { "none" }}');" })
            .append(webView?.let { "internal.setPlacementType('${when { isInterstitial -> "interstitial"; else -> "inline" }}');" })
            .append(webView?.let { "internal.setExpandProperties(${width},${height}, false);" })
            .append(webView?.let { "internal.setFeatureSupport(${JSONObject(FeatureSettings.getSupportedFeatures(context))});" })
            .append(webView?.let { "mraid.setIsMediationAdView(${mediationAd});" })
            .append(webView?.let { "mraid.setIsUniversalAd(${isUniversalAd()});" })
            .append(webView?.let { "mraid.setCurrentAppOrientation('${when {
                context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> "landscape"; else -> "portrait"
            }}', '${when {
                Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1 -> "0"; else -> "1"
            }}');" })
            .append(webView?.let { "mraid.setCanUseOnScrollEvent(${(viewElement is ScrollView) || (viewElement is NestedScrollView) || (viewElement is RecyclerView) });" })
        return strBuilder.toString()
    }

    /**
     * A null ID is stored as empty, so getAdvertiserId falls back to the first-party or device ID.
     */
    fun setAdvertiserId(id: String?) {
        providedAdvertiserId = id.orEmpty()
        dataStore.put2(EnvironmentInfo.Category.USER, "id", providedAdvertiserId)
    }

    fun isUniversalAd(): Boolean {
        return !isInterstitial && isInlineEnabled
    }

    /**
     * Maps effect aliases to one stored name. Fullscreen survives only for fullscreen or
     * interstitial ads; otherwise it becomes "none". All understitial and zoom aliases become
     * "understitial-mini", and the "ToSticky" variants also enable sticky. Example: "zoomToSticky"
     * sets isUnderstitial and isStickyEnabled. The flags are never cleared here, even by a later
     * "none".
     */
    fun applyEffect(effect: String) {
        when (effect) {
            "fullscreen-overlay", "fullscreenOverlay" -> {
                placementEffect = if (isFullscreen || isInterstitial) {
                    "fullscreen-overlay"
                } else {
                    "none"
                }
            }
            "understitial", "zoom", "zoomToSticky", "understitialMini", "understitial-mini", "understitialMiniToSticky" -> {
                isUnderstitial = true
                when {
                    effect == "zoomToSticky" ||
                            effect == "understitialMiniToSticky" -> isStickyEnabled = true
                    else -> { /* nothing */ }
                }
                placementEffect = "understitial-mini"
            }
            "inlineToSticky" -> {
                isStickyEnabled = true
                placementEffect = "none"
            }
            "sticky" -> {
                isStickyMode = true
                placementEffect = "sticky"
            }
            else -> placementEffect = "none"
        }
        dataStore.put2(EnvironmentInfo.Category.PLACEMENT, "actualEffect", placementEffect)
        internalTracker.onEffectChange(placementEffect)
        // The effect is pushed to the page only when both the container and the web view exist;
        // the value is still recorded and tracked without them.
        if (adContainer != null && webView != null) {
            webView!!.runJs(
                "mraid.initPlacementEffect('${(placementEffect.ifEmpty { "none" })}');"
            )
        }
    }

    /**
     * Only inline, non-interstitial ads show brand markup, and it is set on the UI thread.
     */
    fun addBrandMarkup(brandMarkupHTML: String) {
        if (isInlineEnabled && !isInterstitial) {
            runOnUiThread {
                mraidContainer?.apply {
                    setBrandMarkup(brandMarkupHTML)
                }
            }
        }
    }

    /**
     * Hides the bridge's branded takeover sticky and drops it, so a second call does nothing.
     */
    fun cancelTimer() {
        jsBridge.brandedTakeoverSticky?.let {
            it.hide()
            jsBridge.brandedTakeoverSticky = null
        }
    }

    fun scheduleDestroy() {
        runOnUiThread { destroyViews(this) }
    }

    /**
     * labelOverridden is set at once, so a later setupAdView skips the external label. A null
     * label, interstitials and non-inline ads are ignored.
     */
    fun showAdLabel(label: String?) {
        if (isInlineEnabled && !isInterstitial && label != null) {
            labelOverridden = true
            runOnUiThread {
                mraidContainer?.apply {
                    setAdvertisingLabel(label)
                }
            }
        }
    }

    /**
     * Posts through the Activity cast of context; a null action is only logged remotely.
     */
    fun runOnUiThread(action: Runnable?) {
        if (action != null) {
            activity.runOnUiThread(action)
        } else {
            Logger2.logEntry(
                LogTarget.REMOTE_LOGGING, "VisxAdSDKManager",
                "UIThreadNullException : Context and/or Runnable null",
                LogLevel.WARNING, "runOnUiThread", this
            )
        }
    }

    /**
     * Throws ClassCastException when context is not an Activity.
     */
    val activity: Activity
        get() = context as Activity

    /**
     * These maps are static and shared by every controller in the process.
     */
    companion object {
        @JvmField
        val interstitialContainers = HashMap<String, VisxAdContainer?>()
        @JvmField
        val auxiliaryMap = HashMap<Any, Any>()
        @JvmField
        val extraMap = HashMap<Any, Any>()

        /**
         * Clears the focused element, closes the page through the bridge, then runs the close
         * callbacks.
         */
        fun onCloseClicked(manager: VisxAdController, view: View) {
            manager.webView?.setFocusedElementType("")
            manager.jsBridge.close()
            manager.onModalClosed()
        }

        fun forwardMessage(manager: VisxAdController, message: String) {
            manager.mraidContainer?.apply {
                setAdvertisingLabel(message)
            }
        }

        /**
         * A one-shot touch hook: it removes itself and returns false so the event is not consumed.
         */
        fun onTouchCleared(manager: VisxAdController, _v: View, _evt: MotionEvent): Boolean {
            manager.webView?.setOnTouchListener(null)
            manager.webView?.runJs(
                "if (non_mraid.stopDurationTimer) { non_mraid.stopDurationTimer(); }"
            )
            return false
        }

        fun injectBrandMarkup(manager: VisxAdController, markup: String) {
            manager.mraidContainer?.apply {
                setBrandMarkup(markup)
            }
        }

        /**
         * Converts the stored dip size back to pixels for the web view's layout params.
         */
        fun applyInlineSize(manager: VisxAdController) {
            LayoutParamsHelper.setLayoutSize(
                manager.webView,
                LayoutUtils.dipToPixels(manager.widthPx, manager.context),
                LayoutUtils.dipToPixels(manager.heightPx, manager.context)
            )
        }

        /**
         * The container takes the full parent width and a pixel height taken from heightPx.
         */
        fun applyCurrentSize(manager: VisxAdController) {
            manager.adContainer?.also {
                LayoutParamsHelper.setLayoutSize(
                    it,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    LayoutUtils.dipToPixels(manager.heightPx, manager.context)
                )
            }
        }

        /**
         * Order matters: the bridge is deactivated before the page is blanked and destroyed, so no
         * bridge calls reach a destroyed view. The exposure listener is removed, and the label and
         * brand web views are destroyed, before the references are set to null.
         */
        fun destroyViews(manager: VisxAdController) {
            manager.jsBridge.deactivate()
            manager.adContainer?.apply {
                removeAllViews()
                visibility = View.GONE
            }
            manager.webView?.apply {
                if (managerRef.get() != null) {
                    exposureChangeObservable.listeners.remove(managerRef.get() as ExposureListener)
                }
                visibility = View.GONE
                loadUrl("about:blank")
                destroy()
                manager.webView = null
            }
            manager.mraidContainer?.apply {
                advertisingLabelWebView?.destroy()
                brandMarkupWebView?.destroy()
                removeAllViews()
                visibility = View.GONE
                manager.mraidContainer = null
            }
        }

        /**
         * Writes a log line and then starts the activity; a null intent starts nothing.
         */
        fun startActivityWithSafeDk(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }


    /**
     * The scroll anchor used for understitial and sticky placement and for root-rect sizes; only
     * setAnchorView assigns it in this class.
     */
    var viewElement: View? = null

    val dataStore = EnvironmentInfo()

    var interstitialView: AdValidator? = null

    var volumeObserver: VolumeHelperUtils.VolumeObserver? = null

    var mediaVolumeHelper: MediaVolumeHelper? = null

    var isDestroyed = false

    var understitialFlag = false

    var uiHandler: Handler? = null

    var viewabilityMonitor: OrientationPropertiesHandler? = null

    var remoteLogWriter: RemoteLogWriter? = RemoteLogWriter

    var expandProperties: ExpandProperties? = null

    var labelOverridden = false

    var adLabelEnabled = false

    var mediationAd = false

    var limitAdTracking = false

    /**
     * Passed to the interstitial activity as the color extra.
     */
    var colorKey = -1

    var positionIndex = -1

    var storedWidth = 0
    var storedHeight = 0
    var lastOffsetX = 0
    var lastOffsetY = 0

    /**
     * Both hold dips, not pixels, despite their names.
     */
    var widthPx = 0
    var heightPx = 0
    /**
     * With the defaults of 0, setupAdView never caps the height by aspect ratio.
     */
    var widthRatio = 0
    var heightRatio = 0
    var isStickyEnabled = false

    var closeButton: CloseButtonLayout? = null

    var isUnderstitial = false

    var stickyHandler: StickyHandler? = null

    var isInterstitial = false

    var isFullscreen = false

    var isInlineEnabled = true

    var isClosed = false

    var isPrepared = false

    var isReleased = false

    /**
     * The key in interstitialContainers and the auid request parameter; initAdView validates it.
     */
    var adUnitId = ""

    var isStickyMode = false

    /**
     * While false, scheduleRefresh does nothing.
     */
    var isActive = false

    var isUnloaded = false

    /**
     * When true, e() reports error 202 instead of showing the interstitial.
     */
    var isFailed = false

    var webView: AdWebView? = null

    var adContainer: VisxAdContainer? = null

    var mraidContainer: BrandingWrapperView? = null

    var omSession: com.iab.omid.library.yoc.adsession.OmSession? = null

    lateinit var actionTracker: ActionTracker

    var webViewSize = Size(0, 0)

    /**
     * Extra request parameters from the caller; entries with an empty key or value are dropped in
     * sendAdRequest.
     */
    var requestParams = HashMap<String, String>()

    var placementType = PlacementType.INLINE

    val offsets = IntArray(2)

    /**
     * Must be an Activity for runOnUiThread, the activity property and e().
     */
    lateinit var context: Context

    var adEnvironment = RenderType.ANDROID_VIEW

    @Volatile
    var sdkReadyState = 1

    /**
     * The RefreshRunnable currently posted on mainHandler; scheduleRefresh replaces it and f()
     * removes it.
     */
    @Volatile
    var pendingRunnable: Runnable? = null

    var markupHtml = ""

    var providedAdvertiserId = ""

    var deviceId = ""

    var firstPartyId = ""

    var advertisingLabel = ""

    /**
     * Replaced in initAdView and deactivated in destroyViews.
     */
    var jsBridge = JavaScriptBridge(this)

    var adState = AdState.LOADING

    val mainHandler = Handler(Looper.getMainLooper())

    val internalTracker = InternalActionTracker(this)

    /**
     * Empty until applyEffect runs; scripts send an empty value as "none".
     */
    var placementEffect = ""

    /**
     * Makes the first scheduleRefresh skip the effect and size reset.
     */
    var skipFirstEffect = true

    /**
     * Cleared in f().
     */
    val pendingCallbacks = HashMap<Any, Any?>()

    var loaderDelegate: LoaderDelegate? = null

    var manualUnderstitialHandler: ManualUnderstitialHandler? = null

    var isLoadedFlag = false

    var appSetId = ""

    var adTrackingAllowed = false

    var headerBiddingEnabled = false

    var isVolumeObserverDisabled = false

    val friendlyObstructionViews = HashMap<String, Pair<View?, String>>()

    var isSticky = false

    /**
     * Only sets isSticky; this is separate from isStickyMode and isStickyEnabled, which the sticky
     * logic reads.
     */
    fun prepareSticky() {
        isSticky = true
    }

    /**
     * The flag must be set before applyEffect, or a non-interstitial fullscreen request would map
     * to "none".
     */
    fun showFullscreen() {
        isFullscreen = true
        applyEffect("fullscreen-overlay")
    }
}
