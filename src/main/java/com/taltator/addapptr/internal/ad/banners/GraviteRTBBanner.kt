/*
 * Loads a banner through the melnoto RTB SDK, with extra bidding adapters built from the ad
 * config. loadInternal parses the network key, maps the requested size, builds a request
 * configuration and the adapter list, then waits for the Utiq adtechpass fetch before it creates
 * the RTBBannerView and starts the request. The delegate from createListener turns SDK callbacks
 * into listener notifications and reports each outcome to the RTBRequestConfigManager, which later
 * supplies the bidder name and the reporting config. Pause, resume and unload are passed on to the
 * adapters.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.util.Size
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.GraviteRTBHelper
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.ad.networkhelpers.UtiqHelper
import com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager.RTBRequestConfigManager
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.melnoto.sdk.RTBBannerRequestConfiguration
import com.melnoto.sdk.RTBBannerSize
import com.melnoto.sdk.RTBBannerView
import com.melnoto.sdk.RTBBannerViewDelegate
import com.melnoto.sdk.RTBBidInfo
import com.melnoto.sdk.RTBUserTargeting
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol

internal class GraviteRTBBanner : BannerAd() {

    /**
     * Stays null until the adtechpass callback in loadInternal runs, so bannerView is null for
     * that time even after loadInternal returned true.
     */
    private var ad: RTBBannerView? = null
    /**
     * Built by getDSPAdapters in loadInternal and shared with the view and the config manager.
     */
    private var dspAdapters: List<RTBDSPBannerProtocol>? = null
    private var requestConfigManager: RTBRequestConfigManager? = null
    /**
     * creativeId and price are set only from a received bid, so both stay null until the first
     * successful load.
     */
    private var creativeId: String? = null
    private var price: Ad.Price? = null

    private fun createListener(): RTBBannerViewDelegate {
        return object : RTBBannerViewDelegate {
            /**
             * Both failure callbacks tell the config manager which network failed before they
             * notify the listener.
             */
            override fun bannerViewDidFailToRender(error: String, networkName: String) {
                requestConfigManager?.didFailToLoad(networkName)
                notifyListenerThatAdFailedToLoad(error)
            }

            override fun bannerViewDidFailToReceiveAd(bannerView: RTBBannerView, error: String, networkName: String) {
                requestConfigManager?.didFailToLoad(networkName)
                notifyListenerThatAdFailedToLoad(error)
            }

            override fun bannerViewDidRecordClick(bannerView: RTBBannerView, networkName: String) {
                notifyListenerThatAdWasClicked()
            }

            override fun bannerViewDidPauseForAd(bannerView: RTBBannerView, networkName: String) {
                notifyListenerPauseForAd()
            }

            override fun bannerViewDidReceiveAd(bannerView: RTBBannerView, bidInfo: RTBBidInfo, networkName: String) {
                price = Price(bidInfo.priceCPM, PriceInfo.Currency.USD)
                // Price, bidder and creative are stored before the listener is notified, so
                // getPrice and getAdditionalInfo already reflect this bid when the listener
                // reacts.
                requestConfigManager?.didLoadAd(networkName, bidInfo.bidder)
                creativeId = bidInfo.creativeId
                notifyListenerThatAdWasLoaded()
            }

            override fun bannerViewDidResumeAfterAd(bannerView: RTBBannerView, networkName: String) {
                // no-op
            }
        }
    }

    private fun getDSPAdapters(
        activity: Activity,
        adSize: Size,
        waterfallId: String
    ): List<RTBDSPBannerProtocol> {
        // config.extraInfo is a "|"-separated list of name=value entries;
        // "admobBiddingKey=abc|metaBiddingKey=xyz" yields two entries, and a null extraInfo gives
        // an empty adapter list.
        val keys: List<String>? = config.extraInfo?.split("|")
        val adapterList = mutableListOf<RTBDSPBannerProtocol>()

        keys?.forEach { key ->
            val components = key.split("=")
            // Entries without exactly one "=" are skipped, e.g. "a=b=c" splits into three parts;
            // names other than the two below are ignored too.
            if (components.size == 2) {
                val name = components[0]
                val k = components[1]
                if (name == "admobBiddingKey") {
                    val admob = AdMobDSPBanner()
                    admob.adID = k
                    admob.requestId = waterfallId
                    adapterList.add(admob)
                } else if (name == "metaBiddingKey") {
                    // A Meta key that parseKey cannot read only logs a warning and adds no
                    // adapter.
                    MetaBiddingHelper.parseKey(k)?.let {
                        val metaAdapter = MetaBiddingBanner()
                        metaAdapter.appId = it.appId
                        metaAdapter.placementId = it.placementId
                        adapterList.add(metaAdapter)
                    } ?: run {
                        if (Logger.isLoggable(Log.WARN)) {
                            Logger.log(Log.WARN, Logger.formatMessage(this, "Could not use MetaBidding key: $k"))
                        }
                    }
                }
            }
        }

        // Every adapter gets the activity and the width and height of the mapped RTB size, not of
        // the requested BannerSize.
        adapterList.forEach() { adapter ->
            adapter.activity = activity
            adapter.setBannerSize(adSize)
        }

        return adapterList
    }


    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsiblePosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
        gpid: String?
    ): Boolean {
        // An unparseable key fails the load at once, before anything else is set up.
        val key = GraviteRTBHelper.setUpAndParseKey(adId)
            ?: run {
                notifyListenerThatAdFailedToLoad("Failed to parse GraviteRTB key: $adId")
                return false
            }

        // Both 320x50 variants request the same 320x50 RTB size; any size not listed fails the
        // load.
        val graviteSize: RTBBannerSize = when (size) {
            BannerSize.Banner320x53,
            BannerSize.Banner320x50 -> RTBBannerSize.banner320x50
            BannerSize.Banner300x250 -> RTBBannerSize.banner300x250
            BannerSize.Banner768x90 -> RTBBannerSize.banner728x90
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }

        val configuration = RTBBannerRequestConfiguration(key.placementId, key.bundleId).apply {
            // The seller ID comes from the supply chain account and user targeting from the
            // targeting info, each only when present.
            supplyChainData?.let { sellerId = it.accountId }

            targetingInformation?.userTargeting?.let {
                userTargeting = RTBUserTargeting(
                    userID = it.userID,
                    gender = GraviteRTBHelper.parseGenderToRTB(it.gender),
                    keywords = it.keywords,
                    yearOfBirth = it.yearOfBirth
                )
            }

            this.gpid = gpid
        }

        // The adapters and manager are created before the asynchronous fetch, so the delegate can
        // report to the manager as soon as the view answers.
        val adapters = getDSPAdapters(activity, Size(graviteSize.width, graviteSize.height), waterfallId)
        dspAdapters = adapters
        requestConfigManager = RTBRequestConfigManager(config, adapters)

        // The view is created and loaded only inside this callback, so loadInternal returns true
        // before the request is sent. A failed fetch just logs, and the load goes on without the
        // adtechpass.
        UtiqHelper.fetchAdtechpass {
            when (it) {
                is ActionResult.Error -> {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Failed to fetch adtechpass: ${it.message}"))
                    }
                }
                is ActionResult.Success -> {
                    // Keeps any user targeting set above and only adds the adtechpass, creating an
                    // empty targeting object if none existed.
                    configuration.userTargeting = (configuration.userTargeting
                        ?: RTBUserTargeting())
                        .apply { utiqAdtechpass = it.value }
                }
            }

            ad = RTBBannerView(activity).apply {
                bannerSize = graviteSize
                delegate = createListener()
                dspAdapters = this@GraviteRTBBanner.dspAdapters
                load(configuration)
            }
        }

        return true
    }

    override fun unloadInternal() {
        // The adapter list is not cleared; each adapter is only unloaded.
        ad = null
        dspAdapters?.forEach { it.unload() }
    }

    override val bannerView: View?
        get() = ad

    /* ad pause/resume forwarding */

    override fun pause() {
        // Adapters pause before the base class and resume after it, so the two steps run in
        // reverse order.
        dspAdapters?.forEach { it.pause() }
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        dspAdapters?.forEach { it.resume(activity) }
    }


    override fun getAdditionalInfo(): String? {
        // Before any bid arrives both parts read null, giving "bidder:null creativeId:null".
        return "bidder:${requestConfigManager?.currentBidderName} creativeId:$creativeId"
    }

    override fun getPrice(): Ad.Price? = price

    /**
     * Null until loadInternal has created the manager.
     */
    override fun getConfigForReporting(): AdConfig? = requestConfigManager?.getConfig()

}
