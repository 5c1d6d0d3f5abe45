/*
 * Loads and shows a rewarded video through the RTB SDK, which auctions a GraviteRTB placement
 * together with any extra bidding adapters. loadInternal parses the network key and builds a
 * request configuration with seller, user targeting and gpid. It then builds DSP adapters from
 * config.extraInfo and waits for UtiqHelper.fetchAdtechpass before it creates and loads the
 * RTBRewardedVideoAd. The delegate from createListener records the price, creative ID and winning
 * bidder, and forwards SDK events to the base-class notifiers. pause and resume are passed on to
 * every adapter.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log

import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.GraviteRTBHelper
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.ad.networkhelpers.UtiqHelper
import com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager.RTBRequestConfigManager
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.melnoto.sdk.RTBBidInfo
import com.melnoto.sdk.RTBRewardedVideoAd
import com.melnoto.sdk.RTBRewardedVideoDelegate
import com.melnoto.sdk.RTBRewardedVideoRequestConfiguration
import com.melnoto.sdk.RTBUserTargeting
import com.melnoto.sdk.protocols.RTBDSPRewardedVideoProtocol

class GraviteRTBRewardedVideo : RewardedVideoAd() {

    /**
     * Assigned only inside the adtechpass callback, so it stays null until that callback runs, and
     * showInternal returns false until then.
     */
    private var rewardedVideoAd: RTBRewardedVideoAd? = null
    private var adapters: List<RTBDSPRewardedVideoProtocol>? = null
    private var configManager: RTBRequestConfigManager? = null
    /**
     * Filled from the winning bid in rewardedVideoAdDidReceiveAd; unloadInternal does not clear
     * price or creativeId.
     */
    private var price: Ad.Price? = null
    private var creativeId: String? = null

    private fun createListener(): RTBRewardedVideoDelegate {
        return object : RTBRewardedVideoDelegate {
            override fun rewardedVideoAdDidReceiveAd(
                rewardedVideoAd: RTBRewardedVideoAd,
                bidInfo: RTBBidInfo,
                networkName: String,
            ) {
                // Records the winning bid's CPM as a USD price, which getPrice returns.
                price = Ad.Price(bidInfo.priceCPM, PriceInfo.Currency.USD)
                // Tells configManager which network and bidder won; getAdditionalInfo and
                // getConfigForReporting read from this manager afterwards.
                configManager?.didLoadAd(networkName, bidInfo.bidder)

                creativeId = bidInfo.creativeId
                notifyListenerThatAdWasLoaded()
            }

            override fun rewardedVideoAdDidFailToReceiveAd(
                rewardedVideoAd: RTBRewardedVideoAd,
                errorMessage: String,
                networkName: String,
            ) {
                configManager?.didFailToLoad(networkName)
                notifyListenerThatAdFailedToLoad(errorMessage)
            }

            /**
             * Pausing for the ad is treated as the moment the ad is shown, so the shown notifier
             * fires first and then the pause notifier.
             */
            override fun rewardedVideoAdDidPauseForAd(rewardedVideoAd: RTBRewardedVideoAd, networkName: String) {
                notifyListenerThatAdIsShown()
                notifyListenerPauseForAd()
            }

            /**
             * Resuming after the ad sends no notification.
             */
            override fun rewardedVideoAdDidResumeAfterAd(rewardedVideoAd: RTBRewardedVideoAd, networkName: String) {
            }

            override fun rewardedVideoAdDidReceiveReward(rewardedVideoAd: RTBRewardedVideoAd, networkName: String) {
                // The SDK callback carries no reward name or amount, so the incentive is reported
                // with null.
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun rewardedVideoAdDidRecordClick(rewardedVideoAd: RTBRewardedVideoAd, networkName: String) {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    private fun getDSPAdapters(activity: Activity, requestId: String): List<RTBDSPRewardedVideoProtocol> {
        // For example, "metaBiddingKey=k1|admobBiddingKey=k2" yields the two entries
        // "metaBiddingKey=k1" and "admobBiddingKey=k2", and adapters are added in that order; a
        // null extraInfo gives an empty list.
        val biddersArray = config.extraInfo?.split("|")
        val dspAdapters = mutableListOf<RTBDSPRewardedVideoProtocol>()
        biddersArray?.forEach {
            val biddingData = it.split("=")
            // Entries that do not split into exactly two parts are skipped, such as "foo" or a key
            // holding a second '=' like "a=b=c".
            if (biddingData.size == 2) {
                val adapterName = biddingData[0]
                val adapterKey = biddingData[1]

                // Any name other than the two below is ignored without logging.
                when (adapterName) {
                    "metaBiddingKey" -> {
                        // If the MetaBidding key cannot be parsed, only a warning is logged and
                        // loading continues with the remaining adapters.
                        val metaKey = MetaBiddingHelper.parseKey(adapterKey)
                        if (metaKey != null) {
                            dspAdapters.add(
                                MetaBiddingRewardedVideo().apply {
                                    appId = metaKey.appId
                                    placementId = metaKey.placementId
                                },
                            )
                        } else {
                            if (Logger.isLoggable(Log.WARN)) {
                                Logger.log(Log.WARN, Logger.formatMessage(this, "Could not use MetaBidding key: $adapterKey"))
                            }
                        }
                    }
                    "admobBiddingKey" -> {
                        dspAdapters.add(
                            AdMobDSPRewardedVideo().apply {
                                adID = adapterKey
                                // The request ID handed in here is the waterfallId from
                                // loadInternal.
                                this.requestId = requestId
                            },
                        )
                    }
                }
            }
        }

        // set activity
        dspAdapters.forEach {
            it.activity = activity
        }

        return dspAdapters
    }

    /**
     * Adapters are paused before the base class, and resume runs the reverse order.
     */
    override fun pause() {
        adapters?.forEach {
            it.pause()
        }
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        adapters?.forEach {
            it.resume(activity)
        }
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        // On a null parse result the failure is reported synchronously and the load returns false.
        val graviteRTBKey = GraviteRTBHelper.setUpAndParseKey(adId)
        if (graviteRTBKey == null) {
            notifyListenerThatAdFailedToLoad("Failed to parse GraviteRTB key: $adId")
            return false
        }

        val request = RTBRewardedVideoRequestConfiguration(
            graviteRTBKey.placementId,
            graviteRTBKey.bundleId,
            isMuteVideoAds,
        )

        supplyChainData?.let { data ->
            request.sellerId = data.accountId
        }

        // The second RTBUserTargeting argument is always passed as null.
        targetingInformation?.userTargeting?.let { targeting ->
            request.userTargeting = RTBUserTargeting(
                targeting.userID,
                null,
                GraviteRTBHelper.parseGenderToRTB(targeting.gender),
                targeting.keywords,
                targeting.yearOfBirth,
            )
        }

        request.gpid = gpid

        // Rebuilt on every load, replacing the previous adapter list.
        adapters = getDSPAdapters(activity, waterfallId)

        // orEmpty is needed because adapters is a mutable property that cannot be smart-cast to
        // non-null.
        configManager = RTBRequestConfigManager(config, adapters.orEmpty())

        // The ad is created and loaded only inside this callback, so the true returned below means
        // the load was started, not that it finished.
        UtiqHelper.fetchAdtechpass { actionResult ->
            when (actionResult) {
                is ActionResult.Success -> {
                    // Reuses the targeting set above, or creates an empty one, so the adtechpass
                    // is added without discarding userID or keywords.
                    val userTargeting = request.userTargeting ?: RTBUserTargeting()
                    userTargeting.utiqAdtechpass = actionResult.value
                    request.userTargeting = userTargeting
                }

                is ActionResult.Error -> {
                    // A failed fetch is only logged at verbose level, and the load still proceeds
                    // without an adtechpass.
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Failed to fetch adtechpass: ${actionResult.message}"))
                    }
                }
            }

            // Each load creates a new ad with a fresh delegate and replaces the previous
            // reference.
            rewardedVideoAd = RTBRewardedVideoAd(activity).apply {
                delegate = createListener()
                dspAdapters = adapters
                load(request)
            }
        }

        return true
    }

    override fun showInternal(): Boolean {
        return rewardedVideoAd?.show(activity) ?: false
    }

    override fun unloadInternal() {
        rewardedVideoAd = null
    }

    override fun getPrice(): Ad.Price? = price

    override fun getAdditionalInfo(): String {
        // Before any successful load this gives "bidder:null creativeId:null", because Kotlin
        // templates print null as "null".
        return "bidder:${configManager?.currentBidderName} creativeId:$creativeId"
    }

    override fun getConfigForReporting(): AdConfig? {
        return configManager?.getConfig()
    }
}
