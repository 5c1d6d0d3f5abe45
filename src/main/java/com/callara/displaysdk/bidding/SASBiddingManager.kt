package com.callara.displaysdk.bidding

import android.content.Context
import android.os.Handler
import android.os.Looper
import biddingtypes.FormatType
import biddingtypes.Price
import com.callara.displaysdk.exception.SASException
import sdk.display.ConsentVersion as Configuration
import sdk.display.DisplaySdk as DefaultConfiguration
import sdk.display.SasLog as Logger
import sdk.display.BrowserLauncher as UrlOpener
import app.DeviceInfo2
import logging.AdFeedbackLogger as AdLoadCompletionNotifier
import adview.AdRenderer as LocationDetector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lifecycle.EventTrackerImpl as DefaultLifecycleController
import lifecycle.EventTracker as LifecycleController
import loading.AdLoadingManager
import loading.AdLoadingManager as DefaultAdLoadingManager
import lorvitor.OmSdkAdapter as AdMeasuring
import app.remoteconfig.RemoteConfigFetcher as MediaDownloader
import app.ad2.AdFormat2
import model.AdPlacement
import app.ad2.AdRequestSettings
import model.AdResponse
import network.NetworkUtils
import ads.request.AdRequestManager as WebClient
import logging.RemoteLoggerManagerImpl as DefaultRemoteLoggerManager
import reporting.AdLoadReporter as RemoteLoggerManager
import web.WebAdController as AdRenderer
import request.AdRequester
import view.WebViewHolder as ViewHelper
import java.util.Date

/**
 * The [SASBiddingManager] class provides a way to request an ad based on an in app bidding format type
 *
 * After calling [loadAd], your [listener] will receive the result through
 * [BiddingManagerListener.onBiddingManagerAdLoaded] or
 * [BiddingManagerListener.onBiddingManagerAdFailedToLoad].
 *
 * @param adPlacement The [AdPlacement] which will be used for this bidding manager.
 * @param currency used in bidding context
 * @param formatType format of the ad request
 */
public class SASBiddingManager internal constructor(
    private val contxt: Context,
    private val adPlacement: AdPlacement,
    private val formatType: FormatType,
    private val currency: Currency,
    private val adLoadingManagerFactory: (AdRequestSettings, LifecycleController, RemoteLoggerManager) -> AdLoadingManager = {
            contextInfo: AdRequestSettings,
            lifecycleController: LifecycleController,
            remoteLoggerManager: RemoteLoggerManager,
        ->
        val response = AdLoadCompletionNotifier()
        val adRequester = AdRequester(
            WebClient(contextInfo),
            DefaultConfiguration.getTimeoutMs(),
            currency
        )
        val locationDetector = LocationDetector(contxt)
        val imageLoader = MediaDownloader(contxt)
        val adMeasuring = AdMeasuring.getInstance()
        val placementToken = contextInfo.sessionInfo.token
        val viewHelper = ViewHelper(contxt)
        val urlHandler: (String) -> Unit = { url: String ->
            UrlOpener(contxt).open(url)
        }
        val adRenderer = AdRenderer(
            contxt,
            placementToken,
            response,
            viewHelper,
            urlHandler
        )

        DefaultAdLoadingManager(
            adRequester,
            locationDetector,
            lifecycleController,
            imageLoader,
            remoteLoggerManager,
            adMeasuring,
            response,
            adRenderer,
            contextInfo,
            DefaultConfiguration
        )
    },

    private val remoteLoggerManagerFactory: (AdFormat2, AdRequestSettings, Configuration) -> RemoteLoggerManager = { adFormatType, contextInfo, configuration ->
        DefaultRemoteLoggerManager(
            adFormatType,
            contextInfo,
            configuration
        )
    },
    private val getCreationTimeLambda: () -> Long = { (Date().time) }
) {
    /**
     * Creates a [SASBiddingManager] with the default loading and logging dependencies.
     */
    public constructor(
        context: Context,
        adPlacement: AdPlacement,
        formatType: FormatType,
        currency: Currency
    ) : this(contxt = context, adPlacement = adPlacement, formatType = formatType, currency = currency)

    /**
     * Represents the listener transmitting to your instance of [SASBiddingManager] the events occurred
     * during the load of an ad with a [SASBiddingManager.loadAd] invocation.
     *
     * Your listener must implement the:
     * - [onBiddingManagerAdLoaded],
     * - [onBiddingManagerAdFailedToLoad],
     *
     * @see [SASBiddingManager.listener]
     */
    public interface BiddingManagerListener {
        /**
         * Notifies the listener that the SDK did receive an ad following a successful load.
         *
         * @param sasAdResponse an adResponse Object representing the loaded ad.
         */
        public fun onBiddingManagerAdLoaded(sasAdResponse: SASBiddingAdResponse)

        /**
        * Notifies the listener that the SDK did fail to load any ad with an [exception] describing the issue.
        *
        * @param exception a [SASException] object describing the failure.
        */
        public fun onBiddingManagerAdFailedToLoad(exception: SASException)
    }

    /**
     * The listener transmitting to your instance of [SASBiddingManager] the events occurred
     * during the load of an ad with a [loadAd] invocation.
     *
     * @see [BiddingManagerListener]
     */
    public var listener: BiddingManagerListener? = null

    // Built once on first use and then shared by every request of this manager. Both factories
    // receive this same settings instance.
    private val contextInfoLazy = lazy {
        AdRequestSettings(contxt, DeviceInfo2, NetworkUtils.currentConnectionType())
    }

    private var job: Job? = null

    private var handler: Handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    /**
     * Requests a new ad based on the given parameters. The bidding manager `listener` will be called when the ad
     * is loaded or if there is an error
     *
     */
    @Suppress("TooGenericExceptionCaught")
    public fun loadAd() {
        // Recreated on every call so results are delivered on the looper of the thread that called
        // loadAd. A thread without a looper falls back to the main looper.
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

        // A load is still referenced in job and has not completed, so this call is rejected.
        // The failure is posted to the handler like any other result, and no new load starts.
        if (job?.isCompleted == false) {
            handler.post {
                notifyLoadError(
                    SASException(SASException.Type.PENDING_AD_LOADING),
                )
            }
            return
        }

        cancelJob()
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                val adResponse = requestBiddingAd()
                handler.post {
                    notifyLoadSuccess(adResponse)
                }
            } catch (e: SASException) {
                handler.post {
                    notifyLoadError(e)
                }
            }
            // Clearing the reference lets the next loadAd skip the pending check. This runs only
            // after the result has been posted.
            job = null
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun requestBiddingAd(): SASBiddingAdResponse {
        val adFormat = formatType.adFormat

        val remoteLoggerManager = remoteLoggerManagerFactory(
            adFormat,
            contextInfoLazy.value,
            DefaultConfiguration
        )

        // A fresh logger, lifecycle controller and loading manager are created per request. Only
        // the lazily built settings carry over between loads.
        val lifecycleController = DefaultLifecycleController(
            contxt.applicationContext,
            0L,
            remoteLoggerManager
        )
        val adLoadingManager = adLoadingManagerFactory(
            contextInfoLazy.value,
            lifecycleController,
            remoteLoggerManager
        )
        val adResponseList = adLoadingManager.loadAds(
            adPlacement,
            listOf(adFormat)
        )

        // Only the first returned ad is used for the bid
        return try {
            // first() throws on an empty list. A missing price or currency throws
            // NullPointerException, and an unsupported currency throws ParsingException. All of
            // them are caught below.
            val adResponse = adResponseList.ads.first()

            // The wrapped AdResponse holds only the ad that was priced, so it is the one tied to
            // this bid.
            SASBiddingAdResponse(
                adPlacement = adPlacement,
                price = Price(
                    adResponse.price ?: throw NullPointerException(),
                    Currency.parseCurrency(
                        adResponse.currency ?: throw NullPointerException()
                    )
                ),
                formatType = formatType,
                adResponse = AdResponse(listOf(adResponse), null),
                getCreationTimeLambda.invoke()
            )
        } catch (e: Exception) {
            // Every failure in the block above becomes the same AD_LOADING_ERROR. Errors thrown by
            // loadAds itself are not rewrapped here.
            throw SASException(
                SASException.Type.AD_LOADING_ERROR,
                "The received ad does not contain valid bidding price information"
            )
        }
    }

    // Runs on the handler's looper. The listener is read at delivery time, so if none is set, the
    // result is only logged.
    private fun notifyLoadSuccess(sasAdResponse: SASBiddingAdResponse) {
        Logger.info("SASBiddingManager did load ad successfully")
        listener?.onBiddingManagerAdLoaded(sasAdResponse)
    }

    private fun notifyLoadError(exception: SASException) {
        Logger.error("SASBiddingManager did fail to load ad: $exception")
        listener?.onBiddingManagerAdFailedToLoad(exception)
    }

    private fun cancelJob() {
        job?.let { it.cancel() }
    }
}
