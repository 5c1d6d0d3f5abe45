package com.callara.displaysdk.ad.interstitial

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.callara.displaysdk.adadapter.AdAdapter
import com.callara.displaysdk.bidding.SASBiddingAdResponse
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdInfo
import app.DeviceInfo2
import sdk.display.BrowserLauncher
import sdk.display.DisplaySdk
import sdk.display.SasLog
import ea.AdLoadingManagerFactory
import network.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import privalix.AdapterSelectorImpl
import lifecycle.EventTrackerImpl
import lifecycle.EventTracker
import loading.AdLoadingManager
import app.ad2.AdFormat2
import model.AdPlacement
import app.ad2.AdRequestSettings
import app.ad2.AdStatus
import request.AdRequester as RequestTimeoutConfig
import ads.request.AdRequestManager
import app.remoteconfig.RemoteConfigFetcher
import reporting.AdLoadReporter
import logging.RemoteLoggerManagerImpl as AdRequestConfig
import web.WebAdController
import logging.AdFeedbackLogger
import lorvitor.OmSdkAdapter
import view.WebViewHolder as WebViewProvider

/**
 * Manages one interstitial ad at a time for a placement or a bidding response. All listener
 * callbacks are posted to the handler, never called directly from the loading coroutine or the
 * adapter.
 */
class SASInterstitialManager(
  parentActivity: Activity,
  private val adPlacement: AdPlacement,
  private val biddingAdResponse: SASBiddingAdResponse? = null,
  private val adLifecycleControllerFactory: (AdLoadReporter) -> EventTracker = { createAdLifecycleController(parentActivity, it) },
  private val adLoadingManagerFactory: AdLoadingManagerFactory = AdLoadingManagerFactory { contextInfo, lifecycleController, remoteLoggerManager ->
    createAdLoadingManager(
      parentActivity,
      contextInfo,
      lifecycleController,
      remoteLoggerManager,
    )
  },
) : AdAdapter.AdAdapterListener {

  private var loadingJob: Job? = null

  companion object {

    private fun createAdLifecycleController(
      activity: Activity,
      remoteLoggerManager: AdLoadReporter,
    ) = EventTrackerImpl(
      activity.applicationContext,
      300,
      remoteLoggerManager,
    )

    private fun createAdLoadingManager(
      activity: Activity,
      contextInfo: AdRequestSettings,
      lifecycleController: EventTracker,
      remoteLoggerManager: AdLoadReporter,
    ): AdLoadingManager {
      val adFeedbackLogger = AdFeedbackLogger()
      val adRequestManager =
        AdRequestManager(contextInfo)
      val networkRequester = RequestTimeoutConfig(adRequestManager, DisplaySdk.getTimeoutMs())
      val adapterSelector =
        AdapterSelectorImpl(activity)
      val remoteConfigManager = RemoteConfigFetcher(activity)
      val webViewProvider = WebViewProvider(activity)
      return AdLoadingManager(
        networkRequester,
        adapterSelector,
        lifecycleController,
        remoteConfigManager,
        remoteLoggerManager,
        OmSdkAdapter.getInstance(),
        adFeedbackLogger,
        WebAdController(
          activity,
          contextInfo.sdkConfiguration.baseUrl,
          adFeedbackLogger,
          webViewProvider,
          {
            openUrl(
              activity,
              it,
            )
          },
        ),
        contextInfo,
        DisplaySdk,
      )
    }

    private fun openUrl(
      activity: Activity,
      url: String,
    ) {
      BrowserLauncher(activity).open(url)
    }

    private fun createContextInfo(activity: Activity): AdRequestSettings {
      return AdRequestSettings(
        activity,
        DeviceInfo2,
        NetworkUtils.currentConnectionType(),
      )
    }
  }

  /**
   *
   * Creates a new instance of `SASInterstitialManager` for the given placement.
   *
   * @param activity Current activity which hosts the ad.
   * @param adPlacement The placement to load ads for.
   */
  constructor(
    activity: Activity,
    adPlacement: AdPlacement,
  ) : this(parentActivity = activity, adPlacement = adPlacement)

  /**
   *
   * Creates a new instance of `SASInterstitialManager`.
   *
   * @param activity Current activity which hosts the ad.
   * @param biddingAdResponse Contains information needed to load a bidding ad.
   */
  constructor(
    activity: Activity,
    biddingAdResponse: SASBiddingAdResponse,
  ) : this(activity, biddingAdResponse.adPlacement, biddingAdResponse)

  // Callbacks go to the looper of the thread that builds the manager, or the main looper when that
  // thread has none. load() replaces this with the calling thread's looper.
  private var handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
  // Built once, on the first load inside the coroutine, then reused by every later load of this
  // manager.
  private val contextInfo = lazy {
    createContextInfo(parentActivity)
  }
  private var adapter: AdAdapter? = null
  private var lifecycleController: EventTracker? = null
  private var listener: InterstitialManagerListener? = null

  private suspend fun prepareAdapter() {
    val adRequestConfig = AdRequestConfig(
      AdFormat2.INTERSTITIAL,
      contextInfo.value,
      DisplaySdk,
    )
    // A new controller is made for each load. The audio listener is attached before the ad is
    // requested, so audio events raised during loading are forwarded too.
    val lifecycleController = adLifecycleControllerFactory(adRequestConfig)
    // Forward audio events of the ad to the listener
    lifecycleController.listeners.add(object : EventTracker.Listener {
      override fun onAudioStop() {
        // The listener is read when the event fires, so changes made with setListener after load()
        // still apply.
        getListener()?.onInterstitialAdAudioStop()
      }

      override fun onAudioStart() {
        getListener()?.onInterstitialAdAudioStart()
      }
    })
    val adLoadingManager = adLoadingManagerFactory(
      contextInfo.value,
      lifecycleController,
      adRequestConfig,
    )
    // A bidding response takes precedence: adPlacement is not used to request an ad when one is
    // given.
    val adapter = if (biddingAdResponse != null) {
      adLoadingManager.loadBiddingAd(
        biddingAdResponse,
        AdAdapter::class.java,
      )
    } else {
      adLoadingManager.loadAd(
        adPlacement,
        AdAdapter::class.java,
        listOf(AdFormat2.INTERSTITIAL),
      )
    }
    // These fields are only set once loading returns. If loading throws, adapter stays null and
    // the status falls back to NOT_AVAILABLE.
    adapter.setInterstitialAdapterListener(this)
    this.adapter = adapter
    this.lifecycleController = lifecycleController
  }

  /**
   *
   * Interface definition for callbacks to be invoked by a SASInterstitialManager.
   */
  interface InterstitialManagerListener {
    /**
     * Called when an interstitial ad has been loaded.
     *
     * @param adInfo A class containing information related to a fully loaded ad.
     */
    fun onInterstitialAdLoaded(adInfo: SASAdInfo)

    /**
     * Called when an interstitial ad could not be loaded because of an error.
     *
     * @param exception An exception holding the failure cause.
     */
    fun onInterstitialAdFailedToLoad(exception: SASException)

    /**
     * Called when the interstitial ad has been shown.
     */
    fun onInterstitialAdShown()

    /**
     * Sent the interstitial ad could not be shown because of an error.
     *
     * @param exception An exception holding the failure cause.
     */
    fun onInterstitialAdFailedToShow(exception: SASException)

    /**
     * Called when the interstitial has been closed.
     */
    fun onInterstitialAdClosed()

    /**
     * Called when audio from the ad starts playing.
     */
    fun onInterstitialAdAudioStart() {}

    /**
     * Called when audio from the ad stops playing.
     */
    fun onInterstitialAdAudioStop() {}

    /**
     * Called when the interstitial has been clicked.
     */
    fun onInterstitialAdClicked()
  }

  /**
   *
   * Gets the current [InterstitialManagerListener] used by this manager.
   */
  fun getListener() = listener

  /**
   * Sets the listener object to be called when the interstitial ad has been loaded, shown, or closed.
   *
   * @param listener the listener you want to set
   */
  fun setListener(listener: InterstitialManagerListener?) {
    this.listener = listener
  }

  /**
   * Returns the info of the current ad, or an empty info if there is no loaded ad.
   */
  private fun currentAdInfo() = adapter?.adInfo ?: SASAdInfo(null, null, null, null, null, mapOf<Any?, Any?>())

  /**
   * Returns the status of the ad.
   */
  fun getStatus(): AdStatus {
    // While a loading job exists and h() returns false, this reports LOADING whatever the adapter
    // status is.
    if (loadingJob?.isCompleted == false) return AdStatus.LOADING
    return adapter?.adStatus ?: AdStatus.NOT_AVAILABLE
  }

  /**
   *
   * Loads an ad for this InterstitialManager.
   *
   * This operation is performed asynchronously.
   *
   * See [InterstitialManagerListener.onInterstitialAdLoaded] and [InterstitialManagerListener.onInterstitialAdFailedToLoad].
   */
  fun load() {
    // Results of this load are posted to the calling thread's looper, or the main looper if that
    // thread has none.
    this.handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    when (getStatus()) {
      // Even an immediate refusal is posted, so the listener is never called back inside load()
      // itself.
      AdStatus.LOADING -> {
        handler.post {
          val exception = SASException(SASException.Type.PENDING_AD_LOADING)
          SasLog.error("SASInterstitialManager did fail to load ad: $exception")
          listener?.onInterstitialAdFailedToLoad(exception)
        }
      }

      AdStatus.SHOWING -> {
        handler.post {
          val exception = SASException(
            SASException.Type.AD_LOADING_ERROR,
            "An interstitial is currently shown on the screen.",
          )
          SasLog.error("SASInterstitialManager did fail to load ad: $exception")
          listener?.onInterstitialAdFailedToLoad(exception)
        }
      }

      // A ready ad is reported as loaded again with its existing info, and no new request is made.
      AdStatus.READY -> {
        handler.post {
          SasLog.info("SASInterstitialManager is already loaded")
          listener?.onInterstitialAdLoaded(currentAdInfo())
        }
      }

      AdStatus.NOT_AVAILABLE -> {
        // Any previous adapter, for example one that was closed or failed, is destroyed before a
        // new one is requested.
        releaseAdapter()
        SasLog.info("SASInterstitialManager is loading ad for placement: $adPlacement")

        // Only SASException is caught below. Any other exception skips both callbacks.
        loadingJob = CoroutineScope(Dispatchers.IO).launch {
          val self = coroutineContext[Job]
          try {
            prepareAdapter()
            // getListener() is read when the post runs, so a listener set after load() started
            // still receives the result.
            handler.post {
              if (loadingJob === self) loadingJob = null
              SasLog.info("SASInterstitialManager did load ad successfully")
              getListener()?.onInterstitialAdLoaded(currentAdInfo())
            }
          } catch (e: SASException) {
            handler.post {
              if (loadingJob === self) loadingJob = null
              SasLog.error("SASInterstitialManager did fail to load ad: $e")
              getListener()?.onInterstitialAdFailedToLoad(e)
            }
          }
        }
      }
    }
  }

  /**
   * Requests the full view of the Interstitial Ad to be displayed.
   *
   * Once an ad is loaded, the [InterstitialManagerListener.onInterstitialAdShown] should be called to confirm the ad is visible.
   *
   * If no ad is ready, [InterstitialManagerListener.onInterstitialAdFailedToShow] is called.
   */
  fun show() {
    when (getStatus()) {
      AdStatus.READY -> {
        try {
          // An exception thrown by the adapter is reported through onInterstitialAdFailedToShow
          // instead of escaping show().
          adapter?.show()
        } catch (e: Exception) {
          onError(e)
        }
      }

      else -> {
        onError(
          SASException(
            SASException.Type.FAILED_TO_SHOW,
            "There is no interstitial ad available.",
          ),
        )
      }
    }
  }

  /**
   *
   * Currently has no effect.
   */
  fun reset() {
  }

  private fun releaseAdapter() {
    adapter?.onDestroy()
    adapter = null
    this.lifecycleController = null
  }

  // A non-SASException is wrapped as UNKNOWN_ISSUE and keeps its message, which may be null.
  override fun onError(e: Exception) {
    handler.post {
      SasLog.error("SASInterstitialManager did fail to show ad: $e")
      listener?.onInterstitialAdFailedToShow(
        e as? SASException
          ?: SASException(
            SASException.Type.UNKNOWN_ISSUE,
            e.message,
          ),
      )
    }
  }

  override fun onInterstitialAdClicked() {
    handler.post {
      SasLog.info("SASInterstitialManager has been clicked")
      listener?.onInterstitialAdClicked()
    }
  }

  override fun onInterstitialAdClosed() {
    handler.post {
      SasLog.info("SASInterstitialManager did close")
      listener?.onInterstitialAdClosed()
    }
    // Releasing runs before the posted close callback executes. The status is therefore already
    // NOT_AVAILABLE when the listener hears of the close, and load() may be called from it.
    releaseAdapter()
  }

  override fun onInterstitialAdShown() {
    handler.post {
      SasLog.info("SASInterstitialManager did show successfully")
      listener?.onInterstitialAdShown()
    }
  }
}
