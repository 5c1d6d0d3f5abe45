/*
 * Connects Google Mobile Ads rewarded ads to the RTB bidding SDK's rewarded-video protocol.
 * loadSignals asks the Google SDK for query info and passes it to signalsDelegate as a string map.
 * renderCreative then keeps the bid's extraInfo and loads a RewardedAd from the winning ad string.
 * The load callback stores the ad, attaches the full-screen callback and notifies adDelegate, and
 * show plays the stored ad. adID and activity must be set before either call, and requestId before
 * loadSignals; show returns false until a load has succeeded, and unload clears the shared ad and
 * extraInfo state.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.os.Bundle
import android.util.Log

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.taltator.addapptr.internal.ad.banners.AdMobDSPBanner
import com.taltator.addapptr.internal.ad.networkhelpers.AdMobDSPHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import com.melnoto.sdk.RTBDSPDelegate
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPRewardedVideoDelegate
import com.melnoto.sdk.protocols.RTBDSPRewardedVideoProtocol

import java.util.HashMap

internal class AdMobDSPRewardedVideo : RTBDSPRewardedVideoProtocol,
    AdMobDSPHelper.AdMobDSPAdapterInterface {
    override var bidderName: String = "Admob"
    override var activity: Activity? = null
    override var adDelegate: RTBDSPRewardedVideoDelegate? = null
    override var signalsDelegate: RTBDSPDelegate? = null
    override var adID: String? = null
    override var requestId: String? = null
    /**
     * Set by renderCreative, read by the click and impression callbacks for tracking URLs, and
     * cleared by unload.
     */
    private var extraInfo: RTBBidderExtraInfo? = null
    /**
     * Non-null only from onAdLoaded until unload; show uses it to decide whether there is anything
     * to play.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * A new callback object is made for each renderCreative call; a failure passes only the error
     * message to adDelegate and leaves rewardedAd unchanged.
     */
    private fun createAdLoadCallback() = object : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            super.onAdFailedToLoad(adError)
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(this, "failed to load ad with error: ${adError.message}"))
            }
            adDelegate?.dspAdViewDidFailToReceiveAd(
                this@AdMobDSPRewardedVideo,
                adError.message,
                bidderName
            )
        }

        override fun onAdLoaded(ad: RewardedAd) {
            super.onAdLoaded(ad)
            rewardedAd = ad
            // The callback is attached before adDelegate hears of the load, so an ad shown
            // straight away from dspAdViewDidReceiveAd already reports clicks, impressions and
            // dismissal here.
            ad.fullScreenContentCallback = createFullScreenContentCallback()
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(this, "ad loaded $ad"))
            }
            adDelegate?.dspAdViewDidReceiveAd(this@AdMobDSPRewardedVideo, bidderName)
        }
    }

    private fun createFullScreenContentCallback() = object : FullScreenContentCallback() {
        override fun onAdClicked() {
            // Called when a click is recorded for an ad.
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(AdMobDSPBanner::class.java, "Click on an ad"))
            }
            // Click tracking runs only when both extraInfo and its clickUrl are non-null; the
            // delegate is told about the click in every case.
            extraInfo?.let { info ->
                info.clickUrl?.let { url ->
                    GetRequest(url, null, null)
                }
            }
            adDelegate?.dspAdViewDidRecordClick(this@AdMobDSPRewardedVideo, bidderName)
        }

        override fun onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(AdMobDSPBanner::class.java, "Did close ad"))
            }
            // Dismissal is reported as resuming after the ad; it pairs with the pause reported in
            // onAdShowedFullScreenContent.
            adDelegate?.dspAdViewDidResumeAfterAd(this@AdMobDSPRewardedVideo, bidderName)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            // Called when ad fails to show.
        }

        // Impression tracking needs both a stored extraInfo and an impressionUrl; nothing is sent
        // to adDelegate for impressions.
        override fun onAdImpression() {
            extraInfo?.let { info ->
                info.impressionUrl?.let { url ->
                    GetRequest(url, null, null)
                }
            }
        }

        override fun onAdShowedFullScreenContent() {
            // Called when ad is shown.
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(AdMobDSPBanner::class.java, "Will open ad"))
            }
            adDelegate?.dspAdViewDidPauseForAd(this@AdMobDSPRewardedVideo, bidderName)
        }
    }

    /**
     * Only the fact of the reward is forwarded; the reward item's type and amount are not passed
     * to the delegate.
     */
    private fun createOnUserEarnedRewardListener() = OnUserEarnedRewardListener { rewardItem ->
        adDelegate?.dspAdViewDidReceiveReward(this@AdMobDSPRewardedVideo, bidderName)
    }

    /**
     * The properties are copied into locals so the null checks smart-cast. A missing value logs
     * and returns without calling signalsDelegate, so the caller hears of neither success nor
     * failure.
     */
    override fun loadSignals() {
        val adID = adID
        val requestId = requestId
        val activity = this.activity

        if (adID == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(this, "Missing adID"))
            }
            return
        }
        if (requestId == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(this, "Missing requestId"))
            }
            return
        }
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(this, "Missing activity"))
            }
            return
        }

        // The extras bundle is registered for the AdMob adapter class, so the request id and
        // hybrid flags travel with the generated query.
        val builder = AdRequest.Builder().setRequestAgent("gravite")
        val extras = Bundle()
        extras.putString("placement_req_id", requestId)
        extras.putString("query_info_type", "requester_type_2")
        extras.putBoolean("is_hybrid_setup", true)
        builder.addNetworkExtrasBundle(
            AdMobAdapter::class.java,
            extras
        )
        // This only rebinds the activity that was already checked for null; the callback reports
        // to signalsDelegate asynchronously.
        activity.let { activity ->

            QueryInfo.generate(
                activity,
                AdFormat.REWARDED,
                builder.build(),
                adID,
                object : QueryInfoGenerationCallback() {
                    override fun onFailure(error: String) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.log(Log.ERROR, Logger.formatMessage(this, "Failed to get signals with error: $error"))
                        }
                        signalsDelegate?.didFailToCollectSignals(
                            this@AdMobDSPRewardedVideo,
                            error
                        )
                    }

                    override fun onSuccess(queryInfo: QueryInfo) {
                        if (Logger.isLoggable(Log.DEBUG)) {
                            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Got signals: $queryInfo"))
                        }
                        // The map sent to the bidder holds five entries keyed by
                        // AdMobDSPHelper.Constants: the query string, the ad unit id, the hybrid
                        // flag "1", the helper version and the request id.
                        val bundle = HashMap<String, String>()
                        bundle[AdMobDSPHelper.Constants.SIGNAL.value] = queryInfo.query
                        // These re-read the properties instead of the checked locals, so they
                        // depend on adID and requestId still being set when the callback fires.
                        bundle[AdMobDSPHelper.Constants.AD_ID.value] = this@AdMobDSPRewardedVideo.adID!!
                        bundle[AdMobDSPHelper.Constants.ID_HYBRID.value] = "1"
                        bundle[AdMobDSPHelper.Constants.VERSION.value] = AdMobDSPHelper.version
                        bundle[AdMobDSPHelper.Constants.REQUEST_ID.value] = this@AdMobDSPRewardedVideo.requestId!!

                        signalsDelegate?.didCollectSignals(
                            this@AdMobDSPRewardedVideo,
                            bundle
                        )
                    }
                })
        }
    }


    /**
     * Unlike loadSignals, rendering does not require requestId; only adID and activity are
     * checked.
     */
    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        val activity = this.activity
        val adID = this.adID

        if (adID == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(this, "Missing adID"))
            }
            return
        }

        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(this, "Missing activity"))
            }
            return
        }

        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Will request ad with adString: $creative"))
        }
        // Stored before the load starts, so the tracking callbacks use the extraInfo from the most
        // recent render.
        this.extraInfo = extraInfo

        val adRequest = AdRequest.Builder().setAdString(creative)



        // The load is posted to the UI thread and uses the application context rather than the
        // activity itself.
        activity.runOnUiThread {
            RewardedAd.load(
                activity.applicationContext,
                adID,
                adRequest.build(),
                createAdLoadCallback()
            )
        }
    }

    /**
     * Returns true as soon as show has been called on a loaded ad, not when the ad has actually
     * appeared; it returns false when no ad has loaded or after unload.
     */
    override fun show(activity: Activity): Boolean {
        return if (rewardedAd != null) {
            rewardedAd?.show(activity, createOnUserEarnedRewardListener())
            true
        } else {
            false
        }
    }

    override fun pause() {}

    override fun resume(activity: Activity) {}

    override fun unload() {
        // The callback is detached before the reference is dropped, so the discarded ad's
        // full-screen events no longer reach this adapter's delegates.
        rewardedAd?.fullScreenContentCallback = null
        extraInfo = null
        rewardedAd = null
    }
}
