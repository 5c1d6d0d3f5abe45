/*
 * Serves Meta Audience Network rewarded videos into a real-time bidding flow. loadSignals gathers
 * a bidder token and the configured ids into a signals map for signalsDelegate. After the auction,
 * renderCreative loads a RewardedVideoAd with the winning bid string. The listener from
 * createListener then reports load, click, reward and close to adDelegate. The extra info saved at
 * render supplies click and impression URLs, which are handed to GetRequest as the matching Meta
 * events arrive. A missing activity or placement id makes renderCreative return with only a debug
 * log.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper.Constants
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger
import com.melnoto.sdk.RTBDSPDelegate
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPRewardedVideoDelegate
import com.melnoto.sdk.protocols.RTBDSPRewardedVideoProtocol

internal class MetaBiddingRewardedVideo :
    MetaBiddingHelper.MetaBiddingAdapterInterface,
    RTBDSPRewardedVideoProtocol {

    /**
     * Set by renderCreative once a load has been started; null until then.
     */
    private var rewardedVideo: RewardedVideoAd? = null
    override var appId: String? = null
    /**
     * Passed with every adDelegate callback to identify this bidder.
     */
    override var bidderName: String = "meta"
    override var signalsDelegate: RTBDSPDelegate? = null
    override var adDelegate: RTBDSPRewardedVideoDelegate? = null
    override var placementId: String? = null
    override var activity: Activity? = null
    /**
     * Kept from renderCreative so that later click and impression events can reach the bidder's
     * URLs.
     */
    private var extraInfo: RTBBidderExtraInfo? = null

    override fun loadSignals() {
        val token = BidderTokenProvider.getBidderToken(activity)
        val metaBiddingOptions =
            AdNetworkConfigurationsHelper.getAdNetworkOptions()?.metaBiddingOptions

        // If any one of these four values is missing, collection ends with didFailToCollectSignals
        // and no map is built.
        if (token == null || metaBiddingOptions == null || appId == null || placementId == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(
                        MetaBiddingRewardedVideo::class.java,
                        "Failed to load signals: bidder token is empty"
                    ))
            }
            signalsDelegate?.didFailToCollectSignals(
                this,
                "Failed to load signals: bidder token is empty")
            return
        }

        // A missing activity returns with only a debug log, so the delegate hears neither success
        // nor failure.
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(
                        MetaBiddingRewardedVideo::class.java,
                        "Missing activity"))
            }
            return
        }

        // The non-null assertions hold because the check above already returned when appId or
        // placementId was null. Test mode is always sent as "0".
        val signalsMap = hashMapOf<String, String>().apply {
            put(Constants.PLACEMENT_ID.value, placementId!!)
            put(Constants.APP_ID.value, appId!!)
            put(Constants.TOKEN.value, token)
            put(Constants.PLATFORM_ID.value, metaBiddingOptions.platformId)
            put(Constants.VERSION.value, MetaBiddingHelper.version)
            put(Constants.TEST_MODE.value, "0")
        }

        signalsDelegate?.didCollectSignals(this, signalsMap)
    }

    override fun show(activity: Activity): Boolean {
        // With no rendered ad, show returns false without contacting the delegate.
        rewardedVideo?.let {
            // The pause callback fires only when show() succeeds. True is returned only in that
            // case.
            if ( it.show() ) {
                adDelegate?.dspAdViewDidPauseForAd(this, bidderName)
                return true
            }
            return false
        }

        return false
    }

    override fun pause() { }

    override fun resume(activity: Activity) { }

    override fun unload() {
        // Destroys the Meta ad if one was rendered; the rewardedVideo field keeps its reference
        // afterwards.
        rewardedVideo?.destroy()
    }

    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(
                        MetaBiddingRewardedVideo::class.java,
                        "Missing activity"))
            }

            return
        }

        if (placementId == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(
                        MetaBiddingRewardedVideo::class.java,
                        "Missing placement id")
                )
            }
            return
        }
        // Stored only after both checks pass, so a rejected render keeps whatever extra info was
        // saved before.
        this.extraInfo = extraInfo

        // The Audience Network SDK is initialized lazily, on the first render that finds it
        // uninitialized.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds
                .buildInitSettings(activity)
                .initialize()
        }

        // The auction's creative is passed as the bid string. The field is assigned after loadAd
        // is called, and the result arrives through the listener.
        RewardedVideoAd(activity, placementId).let {
            it.loadAd(it.buildLoadAdConfig()
                .withAdListener(createListener())
                .withBid(creative).build())
            rewardedVideo = it
        }
    }

    private fun createListener() = object : RewardedVideoAdListener {
        override fun onError(ad: Ad, adError: AdError) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        MetaBiddingRewardedVideo::class.java,
                        "failed to loadad with error: ${adError.errorMessage}"))
            }

            // Meta errors reach the delegate as a failure to receive an ad, with Meta's message
            // and this bidder's name.
            adDelegate?.dspAdViewDidFailToReceiveAd(
                this@MetaBiddingRewardedVideo,
                adError.errorMessage,
                bidderName)
        }

        override fun onAdLoaded(ad: Ad) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        MetaBiddingRewardedVideo::class.java,
                        "ad loaded: ${ad.toString()}"))
            }

            adDelegate?.dspAdViewDidReceiveAd(this@MetaBiddingRewardedVideo, bidderName)
        }

        override fun onAdClicked(ad: Ad) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(
                        MetaBiddingRewardedVideo::class.java,
                        "Click on an ad"))
            }

            // When both the extra info and its click URL exist, the URL is passed to GetRequest
            // before the delegate is told of the click.
            extraInfo?.let {
                it.clickUrl?.let { url ->
                    GetRequest(url, null, null)
                }
            }

            adDelegate?.dspAdViewDidRecordClick(this@MetaBiddingRewardedVideo, bidderName)
        }

        override fun onLoggingImpression(ad: Ad) {
            // Impressions only trigger the bidder's impression URL; adDelegate is not notified of
            // them.
            extraInfo?.let {
                it.impressionUrl?.let { url ->
                    GetRequest(url, null, null)
                }
            }
        }

        override fun onRewardedVideoCompleted() {
            // Video completion is the reward signal forwarded to the delegate.
            adDelegate?.dspAdViewDidReceiveReward(this@MetaBiddingRewardedVideo, bidderName)
        }

        override fun onRewardedVideoClosed() {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(
                        MetaBiddingRewardedVideo::class.java,
                        "Did close ad"))
            }
            // A close is reported as a resume, which pairs with the pause sent when show()
            // succeeds.
            adDelegate?.dspAdViewDidResumeAfterAd(this@MetaBiddingRewardedVideo, bidderName)
        }
    }
}
