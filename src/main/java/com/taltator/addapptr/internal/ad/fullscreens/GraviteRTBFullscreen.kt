/*
 * Wraps a real-time-bidding fullscreen ad so it fits the FullscreenAd lifecycle. loadInternal
 * parses the key and builds a request configuration from supply-chain data, targeting and gpid. It
 * also builds bidding adapters from config.extraInfo, then waits for an adtechpass fetch before
 * creating and loading the ad. The delegate from createListener stores the price, creative id and
 * winning bidder, which getPrice, getAdditionalInfo and getConfigForReporting read later. pause
 * and resume forward to the stored adapters.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.GraviteRTBHelper
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.ad.networkhelpers.UtiqHelper
import com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager.RTBRequestConfigManager
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger
import com.melnoto.sdk.RTBBidInfo
import com.melnoto.sdk.RTBFullscreenAd
import com.melnoto.sdk.RTBFullscreenDelegate
import com.melnoto.sdk.RTBFullscreenRequestConfiguration
import com.melnoto.sdk.RTBUserTargeting
import com.melnoto.sdk.protocols.RTBDSPInterstitialProtocol

internal class GraviteRTBFullscreen : FullscreenAd() {
    private var interstitial: RTBFullscreenAd? = null

    private var price: Ad.Price? = null
    private var creativeId: String? = null
    private var adapters: List<RTBDSPInterstitialProtocol>? = null
    /**
     * Rebuilt on each load from config and the adapters; null before the first load, so reporting
     * returns null and the bidder name prints as "null".
     */
    private var configManager: RTBRequestConfigManager? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        val graviteRTBKey = GraviteRTBHelper.setUpAndParseKey(adId)
        // No request is made for an unparsable key; the failure goes to the listener and load
        // returns false.
        if (graviteRTBKey == null) {
            notifyListenerThatAdFailedToLoad("Failed to parse GraviteRTB key: $adId")
            return false
        }
        val placementID = graviteRTBKey.placementId
        val bundleId = graviteRTBKey.bundleId
        val forceCloseButtonForMraid =
            AdNetworkConfigurationsHelper.getAdNetworkOptions()?.graviteRTBOptions?.forceCloseButtonForMraid ?: false
        val requestConfiguration = RTBFullscreenRequestConfiguration(placementID, bundleId, forceCloseButtonForMraid)
        // The seller id is set only when supply-chain data exists; otherwise the configuration
        // keeps its default.
        getSupplyChainData()?.also {
            requestConfiguration.sellerId = it.accountId
        }

        getTargetingInformation()?.also {
            // Targeting is copied field by field, with gender converted through the helper into
            // the bidding SDK's form.
            it.userTargeting?.also { userTargeting ->
                requestConfiguration.userTargeting = RTBUserTargeting(
                    userID = userTargeting.userID,
                    gender = GraviteRTBHelper.parseGenderToRTB(userTargeting.gender),
                    keywords = userTargeting.keywords,
                    yearOfBirth = userTargeting.yearOfBirth
                )
            }
        }

        requestConfiguration.gpid = gpid
        val adapterList = getDSPAdapters(activity, waterfallId)
        // Adapters are stored before the adtechpass wait, so pause and resume calls that arrive
        // during the wait still reach them.
        this.adapters = adapterList
        this.configManager = RTBRequestConfigManager(config, adapterList)

        // The ad is only created inside this callback, so loading waits for the fetch; on error
        // the request goes ahead without the adtechpass.
        UtiqHelper.fetchAdtechpass { result ->
            when (result) {
                is ActionResult.Error -> {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Failed to fetch adtechpass: ${result.message}"))
                    }
                }
                is ActionResult.Success -> {
                    // Existing targeting is reused so the adtechpass is added next to it; without
                    // prior targeting, an empty one is created to hold it.
                    val userTargeting = requestConfiguration.userTargeting ?: RTBUserTargeting()
                    userTargeting.utiqAdtechpass = result.value
                    requestConfiguration.userTargeting = userTargeting
                }
            }

            interstitial = RTBFullscreenAd(activity).apply {
                delegate = createListener()
                dspAdapters = this@GraviteRTBFullscreen.adapters
                load(requestConfiguration)
            }
        }

        // True only means the request was started; the load result arrives later through the
        // delegate.
        return true
    }

    override fun showInternal(): Boolean {
        // Returns false while no ad exists, for example while the adtechpass fetch is still
        // pending.
        interstitial?.also {
            return it.show(activity)
        }
        return false
    }

    override fun unloadInternal() {
        interstitial = null
    }

    override fun pause() {
        // Adapters pause before the base class and resume after it, mirroring each other.
        adapters?.onEach { it.pause() }
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        adapters?.onEach { it.resume(activity) }
    }

    override fun getPrice(): Ad.Price? {
        return price
    }

    override fun getConfigForReporting(): AdConfig? {
        return configManager?.getConfig()
    }

    override fun getAdditionalInfo(): String? {
        return "bidder:${configManager?.currentBidderName} creativeId:$creativeId"
    }

    // extraInfo holds "key=value" pairs separated by "|"
    private fun getDSPAdapters(activity: Activity, requestId: String): List<RTBDSPInterstitialProtocol> {
        // Example: "admobBiddingKey=abc|metaBiddingKey=xyz" gives an AdMob adapter with adID abc,
        // plus a Meta adapter if xyz parses. Parts without exactly one "=" split into two pieces
        // are skipped, and unknown keys are ignored.
        val extraInfoParts = config.extraInfo?.split("|")
        val result: MutableList<RTBDSPInterstitialProtocol> = ArrayList()
        extraInfoParts?.forEach {
            val extraInfo = it.split("=")
            if (extraInfo.size == 2) {
                val key = extraInfo[0]
                val value = extraInfo[1]
                if (key == "admobBiddingKey") {
                    result.add(AdMobDSPFullscreen().apply {
                        adID = value
                        this.requestId = requestId
                    })
                } else if (key == "metaBiddingKey") {
                    MetaBiddingHelper.parseKey(value)?.also {
                        result.add(MetaBiddingFullscreen().apply {
                            appId = it.appId
                            placementId = it.placementId
                        })
                    } ?: run {
                        if (Logger.isLoggable(Log.WARN)) {
                            Logger.log(Log.WARN, Logger.formatMessage(this, "Could not use MetaBidding key: $value"))
                        }
                    }
                }
            }
        }
        // Every adapter gets the activity after the list is built, whichever key produced it.
        result.forEach {
            it.activity = activity
        }
        return result
    }

    private fun createListener(): RTBFullscreenDelegate {
        return object : RTBFullscreenDelegate {
            override fun fullscreenAdDidReceiveAd(fullscreenAd: RTBFullscreenAd, bidInfo: RTBBidInfo, networkName: String) {
                // The bid's CPM is stored as a USD price for getPrice.
                price = Ad.Price(bidInfo.priceCPM, PriceInfo.Currency.USD)
                // Records the winning network and bidder so reporting config and additional info
                // reflect this ad.
                configManager?.didLoadAd(networkName, bidInfo.bidder)
                creativeId = bidInfo.creativeId
                notifyListenerThatAdWasLoaded()
            }

            override fun fullscreenAdDidFailToReceiveAd(fullscreenAd: RTBFullscreenAd, error: String, networkName: String) {
                // The manager is told about the failing network before the listener hears of the
                // failure.
                configManager?.didFailToLoad(networkName)
                notifyListenerThatAdFailedToLoad(error)
            }

            override fun fullscreenAdDidRecordClick(fullscreenAd: RTBFullscreenAd, networkName: String) {
                notifyListenerThatAdWasClicked()
            }

            override fun fullscreenAdDidResumeAfterAd(fullscreenAd: RTBFullscreenAd, networkName: String) {}
            override fun fullscreenAdDidPauseForAd(fullscreenAd: RTBFullscreenAd, networkName: String) {
                // Pausing for the ad counts as the show event: shown is reported first, then the
                // pause.
                notifyListenerThatAdIsShown()
                notifyListenerPauseForAd()
            }
        }
    }
}
