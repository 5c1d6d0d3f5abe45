/*
 * Loads one native ad through the Gravite RTB SDK and exposes its assets, price and bid details to
 * the generic native ad layer. loadInternal parses the network key and builds a request
 * configuration with seller, user targeting and gpid. It then waits for an adtechpass fetch before
 * starting the load. The load delegate stores the bid data and the ad, which makes isReady true
 * and feeds the asset getters. attachToLayout registers the delegate that forwards clicks and
 * pauses, then tracks the impression.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.GraviteRTBHelper
import com.taltator.addapptr.internal.ad.networkhelpers.UtiqHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.melnoto.sdk.RTBBidInfo
import com.melnoto.sdk.RTBNativeAd
import com.melnoto.sdk.RTBNativeAdInteractionDelegate
import com.melnoto.sdk.RTBNativeAdLoadDelegate
import com.melnoto.sdk.RTBNativeAdLoader
import com.melnoto.sdk.RTBNativeAdRequestConfiguration
import com.melnoto.sdk.RTBUserTargeting

class GraviteRTBNativeAd : NativeAd() {

    /**
     * Price, bidder and creativeId stay null until the load delegate receives an ad, and are then
     * set together from the same bid info.
     */
    private var price: Ad.Price? = null
    private var bidder: String? = null
    private var creativeId: String? = null
    private var isExpired: Boolean = false
    private var loadedNativeAd: RTBNativeAd? = null

    override fun loadInternal(activity: Activity, adId: String, placementGpid: String?): Boolean {

        // A key that can't be split into a bundle and a numeric placement yields null; the failure
        // is reported and false returned before any loader is created.
        val parsedKey = GraviteRTBHelper.setUpAndParseKey(adId)
        if (parsedKey == null) {
            notifyListenerThatAdFailedToLoad("Failed to parse GraviteRTB key: $adId")
            return false
        }

        val nativeAdLoader = RTBNativeAdLoader(activity, createLoadListener())
        val rtbNativeAdRequestConfiguration =
            RTBNativeAdRequestConfiguration(parsedKey.placementId, parsedKey.bundleId)

        // Seller and user targeting are set only when that data exists; otherwise the
        // configuration keeps its own defaults.
        supplyChainData?.let {
            rtbNativeAdRequestConfiguration.sellerId = it.accountId
        }
        targetingInformation?.let {
            it.userTargeting?.let { userInfo ->
                rtbNativeAdRequestConfiguration.userTargeting = RTBUserTargeting(
                    userInfo.userID, null,
                    GraviteRTBHelper.parseGenderToRTB(userInfo.gender),
                    userInfo.keywords,
                    userInfo.yearOfBirth
                )
            }
        }
        rtbNativeAdRequestConfiguration.gpid = placementGpid

        // The real load waits for the adtechpass result, and both branches call load, so a failed
        // fetch only drops the pass, not the request.
        UtiqHelper.fetchAdtechpass { adtechpass ->
            when (adtechpass) {
                is ActionResult.Error -> {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(
                            Log.VERBOSE,
                            Logger.formatMessage(this, "Failed to fetch adtechpass: ${adtechpass.message}")
                        )
                    }
                    nativeAdLoader.load(rtbNativeAdRequestConfiguration)
                }
                is ActionResult.Success -> {
                    // Keeps any targeting built above and adds the pass to it, or starts from
                    // empty targeting when none was set.
                    val userTargeting = rtbNativeAdRequestConfiguration.userTargeting ?: RTBUserTargeting()
                    userTargeting.utiqAdtechpass = adtechpass.value
                    rtbNativeAdRequestConfiguration.userTargeting = userTargeting
                    nativeAdLoader.load(rtbNativeAdRequestConfiguration)
                }
            }
        }
        // True only means the request was started; the outcome arrives later through the load
        // delegate.
        return true
    }

    override fun isReady(): Boolean {
        return loadedNativeAd != null
    }

    override fun isExpired(): Boolean {
        return isExpired
    }

    override fun attachToLayout(
        viewGroup: ViewGroup, clickableViews: View?, iconView: View?, coverView: View?
    ) {
        super.attachToLayout(viewGroup, clickableViews, iconView, coverView)

        // Runs after the base attach; both calls are skipped when no ad has loaded, so attaching
        // early tracks nothing.
        loadedNativeAd?.setListener(createInteractionListener())
        loadedNativeAd?.trackImpression(viewGroup)
    }

    override fun getPrice(): Ad.Price? {
        return price
    }

    /**
     * The asset getters read straight from the loaded ad and return null before a load;
     * description comes from the ad's body and advertiser from its sponsored text.
     */
    override val title: String?
        get() = loadedNativeAd?.title

    override val description: String?
        get() = loadedNativeAd?.body

    override val iconUrl: String?
        get() = loadedNativeAd?.iconUrl

    override val imageUrl: String?
        get() = loadedNativeAd?.imageUrl

    override val advertiser: String?
        get() = loadedNativeAd?.sponsored

    override val callToAction: String?
        get() = loadedNativeAd?.callToAction

    override fun getAdditionalInfo(): String {
        // Before a load both values print as null, giving bidder:null creativeId:null.
        return "bidder:$bidder creativeId:$creativeId"
    }

    private fun createInteractionListener(): RTBNativeAdInteractionDelegate {
        return object : RTBNativeAdInteractionDelegate {
            override fun nativeAdDidRecordClick(rtbNativeAd: RTBNativeAd, bidder: String) {
                notifyListenerThatAdWasClicked()
            }

            override fun nativeAdDidResumeAfterAd(rtbNativeAd: RTBNativeAd, bidder: String) {
                // no implementation
            }

            override fun nativeAdDidPauseForAd(rtbNativeAd: RTBNativeAd, bidder: String) {
                notifyListenerPauseForAd()
            }
        }
    }

    private fun createLoadListener(): RTBNativeAdLoadDelegate {
        return object : RTBNativeAdLoadDelegate {
            override fun nativeAdDidReceiveAd(
                rtbNativeAd: RTBNativeAd, bidInfo: RTBBidInfo, bidder: String
            ) {
                // The bid's CPM is recorded as a USD price.
                price = Ad.Price(bidInfo.priceCPM, PriceInfo.Currency.USD)
                this@GraviteRTBNativeAd.bidder = bidInfo.bidder
                creativeId = bidInfo.creativeId

                // The ad is stored before notifying, so isReady and the asset getters already work
                // inside the loaded callback.
                loadedNativeAd = rtbNativeAd
                notifyListenerThatAdWasLoaded()
            }

            override fun nativeAdDidFailToReceiveAd(errorMessage: String, bidder: String) {
                notifyListenerThatAdFailedToLoad(errorMessage)
            }
        }
    }
}
