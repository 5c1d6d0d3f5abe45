/*
 * Loads and shows one rewarded video ad won through a real-time bidding request. load() collects
 * signals from the DSP adapters and sends the request. On success, the creative either goes to the
 * adapter whose bidder name matches the winner, or it is cached and wrapped in a presenter chain
 * for the built-in VAST player. show() then either forwards to that active adapter or, after a
 * 30-minute expiry check, launches the rewarded activity. The shared state is bidResponse,
 * presenter, cachedAd and activeAdapter, and the delegate hears about every outcome, partly
 * through main-thread posts.
 */
package com.melnoto.sdk

import ad.AdSession
import ad.CacheCallback
import ad.CacheLoadCallbackWrapper
import ad.VideoProcessorLogger
import ad.error.AdErrorType
import ad.error.AdException
import adsize.AdSize
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPRewardedVideoDelegate
import com.melnoto.sdk.protocols.RTBDSPRewardedVideoProtocol
import com.melnoto.sdk.rewarded.RewardedActivityBase
import ads.contentinfo.TypedContent
import ads.contentinfo.VastAdData
import loader.AdCacheLoader
import cache.CacheAdInfo
import logging.Log2
import logging.LogTag
import core.SdkManager
import rewarded.RewardedPresenterDecorator
import rewarded.RewardedPresenter as VastRewardedPresenter
import ads.rtb.AdRequestCallback
import ads.rtb.RewardedVideoRequest
import rewarded.RewardedAdController
import app.rewarded.RewardedAdListener
import rtb.RTBResponse as RtbResponse
import vastlogging.LogHolder
import util.AdConstants
import util.ContentLoader
import video.VideoEventListener

/**
 * Logs the lazily built message when the given level is enabled.
 */
private inline fun LogTag.log(level: Int, message: () -> String) {
    // The message lambda is evaluated only when the level is loggable, so string building costs
    // nothing when logging is off.
    if (Log2.isLoggable(level)) {
        Log2.log(level, Log2.format(this, message()))
    }
}

/**
 * Class representing a rewarded video ad with real-time bidding (RTB) support.
 *
 * This class provides methods to load and display rewarded video ads.
 *
 * @param context The context in which the ad is used.
 */
class RTBRewardedVideoAd(context: Context) {

    private val logger: LogTag = LogTag { "RTBRewardedVideoAd" }
    /**
     * Bound to the main looper. Request, cache and DSP "received" results reach the delegate
     * through posts to this handler, while listener and most adapter callbacks call the delegate
     * directly.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Its listener is attached at the end of init, so every request result goes through the
     * callback built there.
     */
    private val adRequester: RewardedVideoRequest = RewardedVideoRequest()

    /**
     * Array of DSP Adapter objects. All DSP Adapters must conform to the [RTBDSPRewardedVideoProtocol] protocol.
     */
    var dspAdapters: List<RTBDSPRewardedVideoProtocol>? = null
        set(value) {
            // Each adapter in the new list gets adapterDelegate as its delegate, so its load,
            // click, reward and close events are routed back into this object.
            field = value
            dspAdapters?.forEach { dsp ->
                dsp.adDelegate = adapterDelegate
            }
        }
    /**
     * Assigned first thing in init, so it is always set before load() can use it.
     */
    private lateinit var signalCollector: RTBDSPSignalCollector

    /**
     * This fixed name is passed as the network name in every delegate call from the built-in VAST
     * path; DSP callbacks pass the adapter's own name instead.
     */
    private val networkName: String
        get() = "SampleNetwork"

    /**
     * The SDK is initialized with the application context rather than the given context, and only
     * the request listener is wired here; no request is sent until load().
     */
    init {
        signalCollector = RTBDSPSignalCollector()
        val appContext = context.applicationContext
        SdkManager.initialize(appContext)
        // Set up the RTB request listener
        val requested = object : AdRequestCallback {
            // Ad failed
            override fun requestDidFail(errorMessage: String) {
                // A failed request clears all loaded state and the active adapter, then reports
                // the message to the delegate on the main thread.
                logger.log(Log.DEBUG) { "Failure: $errorMessage" }
                clearAd()
                activeAdapter = null
                mainHandler.post { notifyAdFailed(errorMessage) }
            }

            override fun requestDidSuccess(response: RtbResponse) {
                logger.log(Log.DEBUG) { "Ad request success!" }
                // The CPM is turned into text and substituted for every ${AUCTION_PRICE} macro in
                // the creative; a pricingCPM of 1.5f becomes "1.5". The response is changed in
                // place, so both the adapter and cache paths see the substituted creative.
                val amount = response.pricingCPM.toString()
                response.adCreative = response.adCreative
                    .replace("\${AUCTION_PRICE}", amount)
                // A stored response is what makes load() refuse a second load until clearAd()
                // runs.
                bidResponse = response
                activeAdapter = null
                // The first adapter whose bidderName equals the winning bidder takes the ad. If no
                // adapter matches or the list is null, control falls through to the built-in VAST
                // path.
                dspAdapters?.firstOrNull { it.bidderName == response.bidder }
                    ?.let { adapter ->
                        logger.log(Log.DEBUG) { "Will pass the ad to ${response.bidder}" }
                        // The same price macro is substituted in the impression URL; a null URL
                        // stays null.
                        val impUrl = response.impressionUrl
                            ?.replace("\${AUCTION_PRICE}", amount)
                        mainHandler.post {
                            renderAd(adapter, response, impUrl)
                        }
                        // Because let is inline, this return leaves requestDidSuccess itself, so
                        // the cache path below is skipped once an adapter takes the ad.
                        return
                    }

                // These listener callbacks reach the delegate directly on whatever thread invokes
                // them, not through mainHandler. Load failure and close also clear the loaded
                // state.
                val adListener = object : RewardedAdListener {
                    override fun onRewardedLoaded() {
                        logger.log(Log.VERBOSE) { "onRewardedLoaded" }
                    }

                    override fun onRewardedLoadFailed(error: Throwable?) {
                        logger.log(Log.VERBOSE) { "onRewardedLoadFailed" }
                        clearAd()
                        delegate?.rewardedVideoAdDidFailToReceiveAd(
                            this@RTBRewardedVideoAd,
                            "Error: ${error?.message}", networkName
                        )
                    }

                    override fun onRewardedOpened() {
                        logger.log(Log.VERBOSE) { "onRewardedOpened" }
                    }

                    override fun onRewardedClick() {
                        logger.log(Log.VERBOSE) { "onRewardedClick" }
                        delegate?.rewardedVideoAdDidRecordClick(
                            this@RTBRewardedVideoAd,
                            networkName
                        )
                    }

                    override fun onReward() {
                        logger.log(Log.VERBOSE) { "onReward" }
                        delegate?.rewardedVideoAdDidReceiveReward(
                            this@RTBRewardedVideoAd,
                            networkName
                        )
                    }

                    override fun onRewardedClosed() {
                        logger.log(Log.VERBOSE) { "onRewardedClosed" }
                        clearAd()
                        delegate?.rewardedVideoAdDidResumeAfterAd(
                            this@RTBRewardedVideoAd,
                            networkName
                        )
                    }
                }
                // show() needs this controller to be non-null and ready. It is replaced on every
                // successful built-in response and nulled by clearAd().
                presenter = RewardedAdController(context, adListener)
                // Skip, finish and dismiss all clear the loaded state, so after playback ends a
                // new load() is accepted.
                presenter?.videoEventListener = object : VideoEventListener {
                    override fun onVideoStarted() {
                        logger.log(Log.VERBOSE) { "onVideoStarted" }
                    }

                    override fun onVideoSkipped() {
                        logger.log(Log.VERBOSE) { "onVideoSkipped" }
                        clearAd()
                    }

                    override fun onVideoFinished() {
                        logger.log(Log.VERBOSE) { "onVideoFinished" }
                        clearAd()
                    }

                    override fun onVideoDismissed(reason: Int) {
                        logger.log(Log.VERBOSE) { "onVideoDismissed" }
                        clearAd()
                    }

                    fun onVideoError(error: Int) {
                        logger.log(Log.WARN) { "onVideoError" }
                        clearAd()
                    }
                }
                // completed is set from muteOnStart, which was copied from the configuration of
                // the latest load() call.
                val adContent = VastAdData(response.adCreative).apply {
                    completed = muteOnStart
                }
                val cacheLogger = VideoProcessorLogger()
                // Cache Ad
                val cacheResponse = object : CacheCallback {

                    /**
                     * This method is called when ad resource caching was completed successfully.
                     */
                    override fun onCacheSuccess(
                        videoInterstitial: CacheAdInfo?,
                        vast: String?,
                        vpaid: TypedContent?,
                        currentTagInfo: String?,
                        relatedTags: List<String>?
                    ) {
                        // Only a positive closeButtonDelay overrides the cached skipAdTime; zero
                        // or a negative value keeps the cached value. Nothing is set when
                        // videoInterstitial is null.
                        response.closeButtonDelay.takeIf { it > 0 }?.let { delay ->
                            videoInterstitial?.skipAdTime = delay
                        }
                        // paused ends up true when a non-empty VPAID creative URL is present; a
                        // null videoInterstitial counts as no VPAID.
                        val hasVpaid = !videoInterstitial?.vpaidCreativeURL.isNullOrEmpty()
                        val session = AdSession(adContent, videoInterstitial, vast, vpaid, currentTagInfo)
                        adContent.paused = hasVpaid
                        // show() later hands this session to RewardedActivityBase.currentSession.
                        cachedAd = session
                        // The controller may already be null if clearAd() ran during caching; then
                        // no chain is built, but the received notification below is still posted.
                        val controller = presenter
                        if (controller != null) {
                            val controllerContext = controller.context
                            // The chain links presenter to decorator and decorator to controller,
                            // with the controller pointing back at the decorator. show() and the
                            // expiry teardown both walk these links.
                            val vastPresenter = VastRewardedPresenter(controllerContext, adContent)
                            val decorator = RewardedPresenterDecorator(
                                vastPresenter,
                                ContentLoader(LogHolder, null),
                                ContentLoader(LogHolder, null),
                                controller
                            )
                            vastPresenter.delegate = decorator
                            vastPresenter.firstDecorator = decorator
                            controller.decorator = decorator
                            decorator.delegate = controller
                            // Mark the presenter as loaded unless it was destroyed meanwhile
                            val loadedDecorator = controller.decorator!!
                            if (!loadedDecorator.isDestroyed) {
                                val loadedPresenter = loadedDecorator.presenter!!
                                if (!loadedPresenter.isDestroyed) {
                                    val presenterDecorator = loadedPresenter.delegate
                                    if (presenterDecorator != null && !presenterDecorator.isDestroyed) {
                                        val readyController = presenterDecorator.adListener
                                        readyController.isReady = true
                                        readyController.listener.onRewardedLoaded()
                                    }
                                } else {
                                    Log.e(AdConstants.TAG, "VastRewardedPresenter is destroyed")
                                }
                            } else {
                                Log.e(AdConstants.TAG, "RewardedPresenterDecorator is destroyed")
                            }
                        }
                        // A null bidder is reported as an empty string; creative and campaign ids
                        // are passed through as they are.
                        val adInfo = RTBBidInfo(
                            response.pricingCPM,
                            response.bidder.orEmpty(),
                            response.creativeId,
                            response.campaignId
                        )
                        mainHandler.post {
                            notifyAdReceived(adInfo)
                        }
                    }

                    /**
                     * This method is called when ad loading failed.
                     * @param error An error object representing a description of the failure.
                     */
                    override fun onCacheError(error: Throwable?) {
                        // A caching failure drops the loaded state before the error is posted, so
                        // a new load() is allowed at once.
                        clearAd()
                        mainHandler.post {
                            notifyCacheFailed(error)
                        }
                    }
                }

                // The ad size is the full display size in pixels, taken from the given context's
                // display metrics.
                val metrics = context.resources.displayMetrics
                val width = metrics.widthPixels
                val height = metrics.heightPixels
                val adSize = AdSize(width, height)
                // Caching runs on the substituted creative, and its result comes back through
                // cacheResponse.
                AdCacheLoader(
                    context,
                    adSize
                ).load(
                    response.adCreative,
                    CacheLoadCallbackWrapper(cacheLogger, context, cacheResponse)
                )
            }
        }
        adRequester.listener = requested
    }

    /**
     * Set when a bid response succeeds and reset by clearAd(); while it is non-null, load()
     * returns false.
     */
    var bidResponse: RtbResponse? = null

    /**
     * The delegate of the RTBRewardedVideoAd object must adopt the [RTBRewardedVideoDelegate] protocol. The delegate is responsible for handling events that occur during the ad loading and display process.
     */
    var delegate: RTBRewardedVideoDelegate? = null
    /**
     * Copied from each configuration in load() and read when the next built-in creative is
     * prepared.
     */
    var muteOnStart: Boolean = false
    var presenter: RewardedAdController? = null
    var cachedAd: AdSession? = null
    /**
     * When set, show() forwards to this adapter. clearAd() leaves it alone; only request failure,
     * a new response and the adapter's resume callback reset it.
     */
    var activeAdapter: RTBDSPRewardedVideoProtocol? = null

    /**
     * Only the three built-in fields are reset here; callers that also need to drop the adapter
     * path clear activeAdapter themselves.
     */
    private fun clearAd() {
        bidResponse = null
        presenter = null
        cachedAd = null
    }

    /**
     * This method loads the ad content
     *
     * @param configuration The ad configuration
     * @return Returns false when an ad is already loaded. Otherwise it initiates loading process and returns true.
     */
    fun load(configuration: RTBRewardedVideoRequestConfiguration): Boolean {
        // Only a stored bid response blocks loading. The check happens before any request is made,
        // so a refused call changes no state.
        if (bidResponse != null) {
            logger.log(Log.ERROR) { "Cannot load a new ad when ad is already loaded, to present the ad call show(activity) method." }
            return false
        }
        logger.log(Log.DEBUG) { "Will load with placementId: ${configuration.placementId}, for appId: ${configuration.bundleId}" }
        muteOnStart = configuration.muteOnStart
        // The request goes out only after the collector reports the signals from the current
        // adapters; the collector's second callback value is ignored.
        signalCollector.collectSignal(dspAdapters) { signals, _ ->
            adRequester.requestRewardedVideo(configuration, signals)
        }
        // true only means a request was started; the outcome reaches the delegate later.
        return true
    }


    /**
     * This method presents the loaded rewarded video ad.
     *
     * @param activity The activity used to present the ad.
     * @return true or false indicating if adDidPause can be called or not.
     */
    fun show(activity: Activity): Boolean {
        // The adapter path takes precedence over the built-in one, and its own show result is
        // returned unchanged.
        if (activeAdapter != null) {
            return activeAdapter?.show(activity) ?: false
        } else if (bidResponse == null) {
            logger.log(Log.DEBUG) { "Cannot show rewarded video, ad not loaded" }
            return false
        }
        // A null or not-yet-ready controller makes show() return false at the end without logging.
        val rewardedPresenter = presenter
        if (rewardedPresenter != null && rewardedPresenter.isReady) {
            RewardedActivityBase.currentSession = cachedAd
            if (rewardedPresenter.decorator != null && rewardedPresenter.isReady) {
                // With loadedAt at 1,000,000 ms and now at 2,800,000 ms, the 1,800,000 ms window
                // has passed and the ad is expired. A loadedAt of -1 never expires.
                val now = System.currentTimeMillis()
                val loadedAt = rewardedPresenter.loadedAt
                // Cached ads expire after 30 minutes.
                if (now >= 1800000 + loadedAt && loadedAt != -1L) {
                    rewardedPresenter.logger.log(Log.ERROR) { "Ad has expired." }
                    // Clearing readiness and the timestamp makes any later show() fail at the
                    // ready check instead of passing the expiry test again.
                    rewardedPresenter.isReady = false
                    rewardedPresenter.loadedAt = -1L
                    val expiredDecorator = rewardedPresenter.decorator
                    if (expiredDecorator != null) {
                        val vastPresenter = expiredDecorator.presenter!!
                        // When the VAST presenter holds a broadcast registration, it is
                        // unregistered by hand under the lock on the receivers map.
                        val eventReceiver = vastPresenter.broadcastRegistration
                        if (eventReceiver != null) {
                            // Detach the presenter's broadcast receiver.
                            val bridge = eventReceiver.broadcastManager!!
                            synchronized(bridge.receivers) {
                                // Each record of this receiver is marked dead, and every action in
                                // its filter is visited.
                                val records = bridge.receivers.remove(eventReceiver)
                                if (records != null) {
                                    for (i in records.size - 1 downTo 0) {
                                        val record = records[i]
                                        record.dead = true
                                        for (j in 0 until record.filter.countActions()) {
                                            val action = record.filter.getAction(j)
                                            val actionRecords = bridge.actions[action]
                                            if (actionRecords != null) {
                                                // Action lists are walked backward so removeAt does
                                                // not shift entries that have not been checked yet.
                                                // Entries are matched by identity with the receiver.
                                                for (k in actionRecords.size - 1 downTo 0) {
                                                    val actionRecord = actionRecords[k]
                                                    if (actionRecord.receiver === eventReceiver) {
                                                        actionRecord.dead = true
                                                        actionRecords.removeAt(k)
                                                    }
                                                }
                                                // An action left with no receivers is removed from
                                                // the map entirely.
                                                if (actionRecords.size <= 0) {
                                                    bridge.actions.remove(action)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            eventReceiver.released = true
                        }
                        // The chain is torn down by unlinking the presenter and marking the
                        // presenter and decorator destroyed, then dropping the controller's
                        // decorator.
                        vastPresenter.delegate = null
                        vastPresenter.isDestroyed = true
                        expiredDecorator.isDestroyed = true
                        rewardedPresenter.decorator = null
                    }
                    // Expiry is reported through the presenter's error path, and false is returned
                    // because no ad is shown.
                    rewardedPresenter.notifyError(AdException(AdErrorType.EXPIRED_AD))
                    return false
                } else {
                    // The rewarded activity is launched through the decorator that the cache
                    // callback attached.
                    rewardedPresenter.decorator!!.launchRewardedActivity()
                }
            } else {
                rewardedPresenter.logger.log(Log.ERROR) { "Can't display ad. Rewarded ad not ready." }
                return false
            }
            // A pause is posted and true is returned only when the rewarded activity was launched.
            mainHandler.post { notifyAdPaused() }
            return true
        }
        return false
    }

    /**
     * Bridges DSP adapter events to the public delegate. Only the received event is posted to the
     * main thread; the others call the delegate synchronously.
     */
    private val adapterDelegate: RTBDSPRewardedVideoDelegate = object : RTBDSPRewardedVideoDelegate {
        override fun dspAdViewDidReceiveAd(ad: RTBDSPRewardedVideoProtocol, networkName: String) {
            // Bid details come from the stored response. If it was cleared, the CPM is 0f and the
            // bidder is an empty string.
            val bidInfo =
                RTBBidInfo(
                    bidResponse?.pricingCPM ?: 0f, // CPM
                    bidResponse?.bidder.orEmpty(), // bidder name
                    bidResponse?.creativeId, // creative id
                    bidResponse?.campaignId // campaignId
                )
            logger.log(Log.DEBUG) { "ad loaded for DSP adapter with name: $networkName and bid info: $bidInfo" }
            // From here on, show() forwards to this adapter instead of the built-in presenter.
            activeAdapter = ad
            mainHandler.post {
                notifyDspAdReceived(bidInfo, networkName)
            }
        }

        override fun dspAdViewDidFailToReceiveAd(ad: RTBDSPRewardedVideoProtocol, errorMessage: String, networkName: String) {
            logger.log(Log.DEBUG) { "error: $errorMessage - for DSP adapter with name: $networkName" }
            // The built-in state is cleared, but activeAdapter is kept.
            clearAd()
            delegate?.rewardedVideoAdDidFailToReceiveAd(this@RTBRewardedVideoAd, errorMessage, networkName)
        }

        override fun dspAdViewDidRecordClick(ad: RTBDSPRewardedVideoProtocol, networkName: String) {
            logger.log(Log.DEBUG) { "for DSP adapter with name: $networkName" }
            delegate?.rewardedVideoAdDidRecordClick(this@RTBRewardedVideoAd, networkName)
        }

        override fun dspAdViewDidReceiveReward(ad: RTBDSPRewardedVideoProtocol, networkName: String) {
            logger.log(Log.DEBUG) { "for DSP adapter with name: $networkName" }
            delegate?.rewardedVideoAdDidReceiveReward(this@RTBRewardedVideoAd, networkName)
        }

        override fun dspAdViewDidPauseForAd(ad: RTBDSPRewardedVideoProtocol, networkName: String) {
            logger.log(Log.DEBUG) { "for DSP adapter with name: $networkName" }
            delegate?.rewardedVideoAdDidPauseForAd(this@RTBRewardedVideoAd, networkName)
        }

        override fun dspAdViewDidResumeAfterAd(ad: RTBDSPRewardedVideoProtocol, networkName: String) {
            logger.log(Log.DEBUG) { "for DSP adapter with name: $networkName" }
            // Clearing the stored response and the adapter lets the next load() proceed and sends
            // show() back to the built-in path.
            clearAd()
            activeAdapter = null
            delegate?.rewardedVideoAdDidResumeAfterAd(this@RTBRewardedVideoAd, networkName)
        }
    }

    companion object {
        /**
         * The click URL and the substituted impression URL travel to the adapter together with the
         * substituted creative.
         */
        private fun renderAd(adapter: RTBDSPRewardedVideoProtocol, response: RtbResponse, impUrl: String?) {
            val bidInfo = RTBBidderExtraInfo(response.clickUrl, impUrl)
            adapter.renderCreative(response.adCreative, bidInfo)
        }
    }

    /**
     * The adapter's network name is passed here, unlike the other notify helpers, which use
     * networkName.
     */
    private fun notifyDspAdReceived(adInfo: RTBBidInfo, dspNetwork: String) {
        this.delegate?.rewardedVideoAdDidReceiveAd(this, adInfo, dspNetwork)
    }

    /**
     * Posted by show() only after the rewarded activity was launched.
     */
    private fun notifyAdPaused() {
        this.delegate?.rewardedVideoAdDidPauseForAd(
            this@RTBRewardedVideoAd,
            networkName
        )
    }
    /**
     * Posted from the cache success callback with the winning bid's details.
     */
    private fun notifyAdReceived(adInfo: RTBBidInfo) {
        this.delegate?.rewardedVideoAdDidReceiveAd(
            this@RTBRewardedVideoAd,
            adInfo,
            networkName
        )
    }

    /**
     * A null error produces the text "Error: null".
     */
    private fun notifyCacheFailed(error: Throwable?) {
        this.delegate?.rewardedVideoAdDidFailToReceiveAd(
            this@RTBRewardedVideoAd,
            "Error: ${error?.message}", networkName
        )
    }

    /**
     * Posted when the bid request itself fails, with the requester's message passed through
     * unchanged.
     */
    private fun notifyAdFailed(string: String) {
        this.delegate?.rewardedVideoAdDidFailToReceiveAd(
            this@RTBRewardedVideoAd,
            string, networkName
        )
    }
}
