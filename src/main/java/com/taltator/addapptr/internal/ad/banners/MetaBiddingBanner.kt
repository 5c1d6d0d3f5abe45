/*
 * Adapts an Audience Network banner to the RTB bidder protocol in two phases: loadSignals puts a
 * bidder token and configuration values into a string map for signalsDelegate, and renderCreative
 * later loads the winning bid string into an AdView. activity, appId and placementId must be set
 * before loadSignals. setBannerSize must be called before renderCreative, which reports a null
 * size as a failure. renderCreative keeps the bid's extraInfo so that the AdListener from
 * createListener can build requests for its click and impression URLs, and that listener passes
 * load, error and click events to adDelegate. unload destroys the view and drops the stored info.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.util.Size
import android.view.View

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper.Constants
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper.MetaBiddingAdapterInterface
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger
import com.melnoto.sdk.RTBDSPDelegate
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPBannerDelegate
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol

import java.util.HashMap

class MetaBiddingBanner : RTBDSPBannerProtocol, MetaBiddingAdapterInterface {
    override var placementId: String? = null
    override var appId: String? = null
    private var adView: AdView? = null
    override var activity: Activity? = null
    override var adDelegate: RTBDSPBannerDelegate? = null
    override var signalsDelegate: RTBDSPDelegate? = null
    /**
     * Holds the extraInfo of the most recent renderCreative call; it is read by the listener
     * callbacks and cleared by unload.
     */
    private var extraInfo: RTBBidderExtraInfo? = null
    private var size: Size? = null
    override var bidderName: String = "meta"

    override fun setBannerSize(size: Size) {
        this.size = size
    }

    override fun loadSignals() {
        val bidderToken = this.activity?.let { BidderTokenProvider.getBidderToken(it) }
        val metaBiddingOptions = AdNetworkConfigurationsHelper.getAdNetworkOptions()?.getMetaBiddingOptions()
        // Any null among the token, options, appId or placementId takes this branch with the same
        // message. A null activity lands here too, because it leaves bidderToken null.
        if (bidderToken == null || metaBiddingOptions == null || this.appId == null || this.placementId == null) {
            if (Logger.isLoggable(6)) {
                Logger.log(6, Logger.formatMessage(MetaBiddingBanner::class.java, "Failed to load signals: bidder token is empty"))
            }
            signalsDelegate?.didFailToCollectSignals(this, "Failed to load signals: bidder token is empty")
            return
        }
        // Like the checks above, a null activity is logged and reported to signalsDelegate.
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingBanner::class.java, "Missing activity"))
            }
            signalsDelegate?.didFailToCollectSignals(this, "Missing activity")
            return
        }
        val map = HashMap<String, String>()

        val placementIdKey = Constants.PLACEMENT_ID.value
        // The !! cannot throw here, because the guard above has already returned on a null
        // placementId.
        map[placementIdKey] = placementId!!

        val appIdKey = Constants.APP_ID.value
        map[appIdKey] = appId!!

        val bidderTokenKey = Constants.TOKEN.value
        map[bidderTokenKey] = bidderToken

        val platformIdKey = Constants.PLATFORM_ID.value
        map[platformIdKey] = metaBiddingOptions.platformId

        val adapterVersionKey = Constants.VERSION.value
        map[adapterVersionKey] = MetaBiddingHelper.version

        val testMode = Constants.TEST_MODE.value
        // Test mode is always sent as "0".
        map[testMode] = "0"

        // Signals are handed over within this call, so no asynchronous step sits between
        // collection and delivery.
        signalsDelegate?.didCollectSignals(this, map)

    }

    /**
     * Each missing precondition below is logged and reported to adDelegate as a failure.
     */
    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingBanner::class.java, "Missing activity"))
            }
            adDelegate?.dspAdViewDidFailToReceiveAd(this, "Missing activity", bidderName)
            return
        }
        if (placementId == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingBanner::class.java, "Missing placement id"))
            }
            adDelegate?.dspAdViewDidFailToReceiveAd(this, "Missing placement id", bidderName)
            return
        }
        if (this.size == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingBanner::class.java, "Missing adSize"))
            }
            adDelegate?.dspAdViewDidFailToReceiveAd(this, "Missing adSize", bidderName)
            return
        }

        // Each render overwrites this value, so click and impression URLs always come from the
        // latest bid.
        this.extraInfo = extraInfo

        // The SDK is initialized on first use, before the AdView below is created and loaded.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.buildInitSettings(activity).initialize()
        }

        val bannerSize = getBannerSize()
        // bannerSize cannot be null here. size was checked above, and getBannerSize turns any
        // non-null size into an AdSize, so an AdView is always created.
        adView = if (bannerSize != null) AdView(activity, this.placementId, bannerSize) else null

        // The creative string is passed as the bid payload. Success or failure does not come back
        // as a return value; it arrives later through the listener.
        adView?.loadAd(adView?.buildLoadAdConfig()?.withAdListener(createListener())?.withBid(creative)?.build())
    }

    override val bannerView: View?
        get() = this.adView

    /**
     * These two methods only log; the AdView itself is not paused or resumed here.
     */
    override fun pause() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(MetaBiddingBanner::class.java, "Pausing ad"))
        }
    }

    override fun resume(activity: Activity) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(MetaBiddingBanner::class.java, "Resume ad with: $activity"))
        }
    }

    /**
     * The view is destroyed first, then both references are cleared. After that bannerView returns
     * null and later listener callbacks find no extraInfo URLs.
     */
    override fun unload() {
        adView?.destroy()
        extraInfo = null
        adView = null
    }

    /**
     * A new listener is built for each render. Its callbacks read adDelegate and extraInfo from
     * the enclosing instance when they fire, not when the listener is created.
     */
    private fun createListener(): AdListener {
        return object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(MetaBiddingBanner::class.java, "failed to loadad with error: ${adError.errorMessage}"))
                }
                adDelegate?.dspAdViewDidFailToReceiveAd(this@MetaBiddingBanner, adError.errorMessage, bidderName)
            }

            override fun onAdLoaded(ad: Ad) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(MetaBiddingBanner::class.java, "ad loaded: $ad"))
                }
                adDelegate?.dspAdViewDidReceiveAd(this@MetaBiddingBanner, bidderName)
            }

            override fun onAdClicked(ad: Ad) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingBanner::class.java, "Click on an ad"))
                }
                // A click builds a GetRequest for clickUrl when one is present, then reports a
                // pause and a click to adDelegate, in that order.
                extraInfo?.clickUrl?.let {
                    GetRequest(it, null, null)
                }
                adDelegate?.dspAdViewDidPauseForAd(this@MetaBiddingBanner, bidderName)
                adDelegate?.dspAdViewDidRecordClick(this@MetaBiddingBanner, bidderName)
            }

            override fun onLoggingImpression(ad: Ad) {
                // An impression only builds a GetRequest for impressionUrl; adDelegate is not
                // notified.
                extraInfo?.impressionUrl?.let {
                    GetRequest(it, null, null)
                }
            }
        }
    }

    /**
     * Three sizes map to predefined constants, any other non-null size becomes a custom AdSize
     * with the same width and height, and a null size matches no branch and yields null.
     */
    private fun getBannerSize(): AdSize? {
        return when (size) {
            // 320x53 is treated like 320x50, so Size(320, 53) gives BANNER_320_50.
            Size(320, 53), Size(320, 50) -> {
                AdSize.BANNER_320_50
            }
            Size(728, 90) -> {
                AdSize.BANNER_HEIGHT_90
            }
            Size(300, 250) -> {
                AdSize.RECTANGLE_HEIGHT_250
            }
            else -> {
                // For example, Size(468, 60) gives AdSize(468, 60).
                size?.let { AdSize(it.width, it.height) }
            }
        }
    }
}
