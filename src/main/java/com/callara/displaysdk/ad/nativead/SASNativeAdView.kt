/*
 * Hosts one native ad at a time inside a full-size RelativeLayout and reports its outcome to a
 * NativeAdListener. fetchAd starts a coroutine on the IO dispatcher. fetchAdInternal builds a
 * fresh remote logger, event tracker and loading manager through the injected factories, then
 * loads an AdContainer. Back on the main dispatcher it inserts the ad view, stores the tracker and
 * ad, and hooks attach tracking onto this view. Tracker events and load results are posted through
 * handler to the listener. clearAd resets all of this shared state, and fetchAd calls it before
 * every new load.
 */
package com.callara.displaysdk.ad.nativead

import adview.AdContainer
import adview.AdRenderer
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASNativeAdAssets
import app.remoteconfig.RemoteConfigFetcher
import app.DeviceInfo2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lifecycle.AdViewEvents
import lifecycle.EventTracker
import lifecycle.EventTrackerImpl
import loading.AdLoadingManager
import loading.AdLoadingManager as AdLoadingManagerImpl
import reporting.AdLoadReporter as RemoteLoggerManager
import logging.RemoteLoggerManagerImpl
import app.ad2.AdFormat2
import model.AdPlacement
import app.ad2.AdRequestSettings
import model.NativeAdViewBinderProvider
import request.AdRequester as AdRequestManager
import lorvitor.OmSdkAdapter
import ads.request.AdRequestManager as AdRequestBuilder
import logging.AdFeedbackLogger as AdSession
import network.NetworkUtils
import sdk.display.DisplaySdk
import sdk.display.SasLog as Logger
import sdk.display.BrowserLauncher as UrlOpener
import view.WebViewHolder
import web.WebAdController

/**
 * Both factories are called once per fetch, with the remote logger created for that fetch. The
 * defaults build the companion's EventTrackerImpl and AdLoadingManager.
 */
class SASNativeAdView(
    context: Context,
    attrs: AttributeSet?,
    adLifecycleControllerFactory: (RemoteLoggerManager) -> EventTracker = {
        createAdLifecycleController(context, it)
    },
    adLoadingManagerFactory: (AdRequestSettings, EventTracker, RemoteLoggerManager) -> AdLoadingManager =
        { contextInfo, lifecycleController, remoteLoggerManager ->
            createAdComponents(context, contextInfo, lifecycleController, remoteLoggerManager)
        }
) : FrameLayout(context, attrs) {

    constructor(context: Context) : this(context, null)

    private var nativeAdListener: NativeAdListener? = null
    private var adPlacement: AdPlacement? = null

    // Non-null while a load is running. A finished coroutine resets it only if it still holds that
    // same job.
    private var loadingJob: Job? = null
    private var nativeAd: AdContainer? = null
    private var lifecycleController: EventTracker? = null
    // Becomes true once the attach listener has handed a view to trackView. clearAd resets it.
    private var isTracked = false
    private var trackedView: View? = null
    // fetchAd recreates this on the caller's looper, so the results of each load are posted to the
    // thread that requested it.
    private var handler: Handler
    // Ad views go into this child rather than into the FrameLayout itself, so clearAd can
    // removeAllViews without detaching the container.
    private val container = RelativeLayout(context)
    // Built on the first fetch and reused afterwards, so the connection type it reads is the one
    // current at that first fetch.
    private val contextInfoLazy = lazy { createContextInfo(context) }

    private val lifecycleControllerFactory: (RemoteLoggerManager) -> EventTracker =
        adLifecycleControllerFactory

    private val loadingManagerFactory: (AdRequestSettings, EventTracker, RemoteLoggerManager) -> AdLoadingManager =
        adLoadingManagerFactory

    // trackView runs once per loaded ad, while onViewAttached runs on every attach. A detach stops
    // tracking with true.
    private val attachStateListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(attachedView: View) {
            // If no tracker is set yet, isTracked stays false, so a later attach tries trackView
            // again.
            if (!isTracked) {
                lifecycleController?.let {
                    it.trackView(attachedView)
                    isTracked = true
                }
            }

            lifecycleController?.onViewAttached()
        }

        override fun onViewDetachedFromWindow(v: View) {
            lifecycleController?.stopTracking(true)
        }
    }

    private val clickListener = View.OnClickListener { v ->
        onTrackedViewClicked(v)
    }

    // Tracker callbacks are forwarded through handler, so listener methods run on the looper
    // captured by the last fetchAd.
    private val adEventsListener = object : AdViewEvents {
        override fun closeAdView(b: Boolean) {
            handler.post {
                notifyRequestClose()
            }
        }

        override fun onAdClicked() {
            handler.post {
                notifyClicked()
            }
        }

        // Acts only while an ad is loaded. clearAd empties the container, and the replacement view
        // is then added full width at the container's last measured height before a close request
        // is posted.
        override fun unloadAd(view: View?) {
            if (nativeAd != null) {
                clearAd()
                view?.let {
                    val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        container.measuredHeight
                    )
                    container.addView(view, params)
                }
                handler.post {
                    notifyRequestCloseUi()
                }
            }
        }

        override fun expandAdView(b: Boolean) {
            // do nothing
        }
    }

    init {
        // Looper.myLooper() is null on threads without a looper; the main looper is used then.
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    // Releases the current ad and its tracking state
    fun destroy() {
        clearAd()
    }

    fun getAdPlacement() = adPlacement

    fun getNativeAdListener(): NativeAdListener? {
        return nativeAdListener
    }

    fun setNativeAdListener(nativeAdListener: NativeAdListener?) {
        this.nativeAdListener = nativeAdListener
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The platform may pass null, so the current resources configuration is used as a
        // fallback. Without a loaded ad the tracker is null and nothing is forwarded.
        val config = newConfig ?: context.resources.configuration
        val orientation = config.orientation
        lifecycleController?.onOrientationChanged(orientation)
    }

    fun fetchAd(adPlacement: AdPlacement) {
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        // a previous load is still running
        if (loadingJob?.isCompleted == false) {
            handler.post {
                reportLoadFailure()
            }
            return
        }
        // Destroys the previous ad, its tracking and its placement before the new load begins.
        clearAd()
        Logger.info("SASNativeAdView is loading ad for placement: $adPlacement")
        // A standalone scope that is not tied to the view's lifecycle; only clearAd cancels it,
        // through loadingJob.
        loadingJob = CoroutineScope(Dispatchers.IO).launch {
            // Captured so a late callback from an older job cannot clear the reference to a newer
            // one.
            val self = coroutineContext[Job]
            try {
                val result = fetchAdInternal(adPlacement)
                handler.post {
                    // The placement is recorded only on success, and before the listener is
                    // notified, so getAdPlacement is already valid inside onNativeAdLoaded.
                    setAdPlacement(adPlacement)
                    if (loadingJob === self) loadingJob = null
                    notifySuccess(result)
                }
            } catch (ex: SASException) {
                handler.post {
                    if (loadingJob === self) loadingJob = null
                    notifyFailure(ex)
                }
            }
        }
    }

    // The events listener is attached before loadAd, so tracker events raised during loading
    // already reach this view.
    private suspend fun fetchAdInternal(adPlacement: AdPlacement): Pair<SASAdInfo, SASNativeAdAssets> {
        val adFormat = AdFormat2.NATIVE
        val remoteLoggerManager = RemoteLoggerManagerImpl(adFormat, contextInfoLazy.value, DisplaySdk)
        val adLifecycleController =
            lifecycleControllerFactory(remoteLoggerManager)
        adLifecycleController.setAdViewEventsListener(adEventsListener)
        val adLoadingManager =
            loadingManagerFactory(contextInfoLazy.value, adLifecycleController, remoteLoggerManager)

        val adContainer = adLoadingManager.loadAd(
            adPlacement,
            AdContainer::class.java,
            listOf(adFormat),
            NativeAdViewBinderProvider { nativeAdContent ->
                createViewBinder(this, nativeAdContent)
            }
        )

        // Views are touched here, hence the main dispatcher. lifecycleController is assigned
        // before setupTrackedView because both it and the attach listener read that field.
        withContext(Dispatchers.Main) {
            container.addView(
                adContainer.nativeAdView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            lifecycleController = adLifecycleController
            nativeAd = adContainer
            // Tracking the view itself means no click listener is installed and onImpression is
            // not called here; both apply only to a different view.
            setupTrackedView(this@SASNativeAdView)
            // Sends the initial orientation, since onConfigurationChanged reports only later
            // changes.
            adLifecycleController.onOrientationChanged(getContext().resources.configuration.orientation)
        }

        // The order is first ad info, then assets, which is what notifySuccess unpacks.
        return Pair(adContainer.adInfo, adContainer.nativeAdAssets)
    }

    private fun createViewBinder(
        adView: SASNativeAdView,
        nativeAdContent: SASNativeAdAssets,
    ): SASNativeAdViewBinder? {

        // Called from inside loadAd rather than posted through handler. It yields null when no
        // listener is set.
        return adView.nativeAdListener?.onNativeAdViewBinderRequested(nativeAdContent)
    }

    // Reached only from views other than this one. The click is passed on with a null argument on
    // the main dispatcher.
    private fun onTrackedViewClicked(v: View) {
        CoroutineScope(Dispatchers.Main).launch {
            lifecycleController?.handleClick(null)
        }
    }

    // Rejected if tracking has already started, with a warning, or silently if the view is the
    // same one.
    private fun setupTrackedView(view: View) {
        if (isTracked || trackedView == view) {
            if (isTracked) {
                Logger.warning("[CALLARA] Warning: can not track the passed native ad view, as a tracked view was already set-up")
            }
            return
        }
        val previousView = trackedView
        if (previousView != null) {
            previousView.removeOnAttachStateChangeListener(attachStateListener)
            // trackedView still equals previousView here, so the click listener is cleared only
            // from an external view.
            if (trackedView != this) {
                previousView.setOnClickListener(null)
            }
        }
        view.addOnAttachStateChangeListener(attachStateListener)
        if (view != this) {
            view.setOnClickListener(clickListener)
            lifecycleController?.onImpression()
        }
        // An already-attached view will not get an attach event, so the attach logic runs
        // immediately.
        if (view.isAttachedToWindow) {
            attachStateListener.onViewAttachedToWindow(
                view
            )
        }
        trackedView = view
    }

    // Reports a request that overlapped a running load; the running load goes on and still
    // delivers its own result.
    private fun reportLoadFailure() {
        val exception = SASException(SASException.Type.PENDING_AD_LOADING)
        Logger.error("SASNativeAdView did fail to load ad: $exception")
        nativeAdListener?.onNativeAdFailedToLoad(
            exception
        )
    }

    private fun notifySuccess(result: Pair<SASAdInfo, SASNativeAdAssets>) {
        Logger.info("SASNativeAdView did load ad successfully")
        nativeAdListener?.onNativeAdLoaded(result.first, result.second)
    }

    private fun notifyFailure(ex: SASException) {
        Logger.error("SASNativeAdView did fail to load ad: $ex")
        nativeAdListener?.onNativeAdFailedToLoad(ex)
    }

    private fun notifyClicked() {
        Logger.info("SASNativeAdView has been clicked")
        nativeAdListener?.onNativeAdClicked()
    }

    private fun notifyRequestClose() {
        nativeAdListener?.onNativeAdRequestClose()
    }

    // Sends the same callback as notifyRequestClose; the two differ only in which tracker event
    // posts them.
    private fun notifyRequestCloseUi() {
        nativeAdListener?.onNativeAdRequestClose()
    }

    private fun setAdPlacement(adPlacement: AdPlacement) {
        this.adPlacement = adPlacement
    }

    // The job is cancelled first, so a pending load cannot install an ad after this reset. The
    // tracker stops before its views are removed.
    private fun clearAd() {
        loadingJob?.cancel()
        nativeAd?.onDestroy()
        nativeAd = null
        lifecycleController?.stopTracking(true)
        lifecycleController = null
        container.removeAllViews()
        isTracked = false
        trackedView?.removeOnAttachStateChangeListener(attachStateListener)
        trackedView = null
        adPlacement = null
    }

    // Every callback except onNativeAdViewBinderRequested is delivered through handler.
    interface NativeAdListener {

        /**
         * Called when a native ad has been successfully loaded.
         *
         * @param sasAdInfo
         * @param sasNativeAdAssets an object containing the native ad assets ready to be displayed
         */
        fun onNativeAdLoaded(sasAdInfo: SASAdInfo, sasNativeAdAssets: SASNativeAdAssets)

        /**
         * Called when a native ad request has failed.
         *
         * @param exception
         */
        fun onNativeAdFailedToLoad(exception: SASException)

        /**
         * Called when a native ad has been clicked.
         */
        fun onNativeAdClicked()

        /**
         * Called when the [SASNativeAdView] asks the listener to close the ad.
         */
        fun onNativeAdRequestClose()

        /**
         * Called when the [SASNativeAdView] asks the listener for an optional custom view binder.
         *
         * @param nativeAdAssets an object containing the native ad assets ready to be displayed
         *
         * @return an optional [SASNativeAdViewBinder], null by default.
         */
        fun onNativeAdViewBinderRequested(nativeAdAssets: SASNativeAdAssets): SASNativeAdViewBinder? {
            // This default lets implementers skip custom binders.
            return null
        }
    }

    companion object {

        /**
         * Generated once for the class, so every WebViewHolder built here shares this id.
         */
        private val adViewId = View.generateViewId()

        private fun createAdLifecycleController(
            context: Context,
            remoteLoggerManager: RemoteLoggerManager
        ): EventTracker {
            // The tracker gets the application context, not the view's context.
            return EventTrackerImpl(context.applicationContext, 0L, remoteLoggerManager)
        }

        private fun createAdComponents(
            context: Context,
            contextInfo: AdRequestSettings,
            lifecycleController: EventTracker,
            remoteLoggerManager: RemoteLoggerManager
        ): AdLoadingManager {
            // The same session instance goes to both WebAdController and the loading manager.
            val adSession = AdSession()
            // Requests time out after the value DisplaySdk.getTimeoutMs returns.
            val requestManager =
                AdRequestManager(
                    AdRequestBuilder(contextInfo),
                    DisplaySdk.getTimeoutMs()
                )
            val adRenderer =
                AdRenderer(context)
            val configRemoteFetcher =
                RemoteConfigFetcher(
                    context
                )
            val omSdkAdapter = OmSdkAdapter.getInstance()
            // The session token from the request settings is passed to WebAdController.
            val identifier = contextInfo.sessionInfo.token
            // view holding the ad rendering, identified by a generated view id
            val adViewContainer = WebViewHolder(context).apply {
                id = adViewId
            }
            // open url handler
            val openUrlHandler: (String) -> Unit = { url -> openUrl(context, url) }
            // Links clicked in the ad go to openUrl through openUrlHandler.
            val webAdController = WebAdController(context, identifier, adSession, adViewContainer, openUrlHandler)
            return AdLoadingManagerImpl(
                requestManager,
                adRenderer,
                lifecycleController,
                configRemoteFetcher,
                remoteLoggerManager,
                omSdkAdapter,
                adSession,
                webAdController,
                contextInfo,
                DisplaySdk
            )
        }

        private fun openUrl(context: Context, url: String) {
            // A new opener is created for each URL.
            val browser = UrlOpener(context)
            browser.open(url)
        }

        private fun createContextInfo(context: Context): AdRequestSettings {
            // Takes a snapshot of the device info and the current connection type.
            return AdRequestSettings(context, DeviceInfo2, NetworkUtils.currentConnectionType())
        }
    }
}
