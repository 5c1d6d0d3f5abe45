/*
 * Loads and shows a Google Ad Manager rewarded ad, optionally after a Prebid demand request.
 * loadInternal applies the mute and child-directed settings, then either loads at once or calls
 * requestAdFromPrebid. That method races the Prebid response against a timer, so whichever
 * callback runs first starts the real RewardedAd.load. The load callback stores the ad in
 * rewardedAd and attaches the verification, full-screen and paid-event callbacks. showInternal
 * needs that stored ad, and unloadInternal detaches it and drops it.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import androidx.annotation.RestrictTo
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.ad.networkhelpers.PrebidHelper
import com.taltator.addapptr.internal.ad.networkhelpers.PrebidHelper.PrebidRequestStatus
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Timer
import org.prebid.mobile.RewardedVideoAdUnit
import org.prebid.mobile.Signals
import org.prebid.mobile.VideoParameters

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class DFPRewardedVideo : RewardedVideoAd() {
    /**
     * Set only by a successful load callback and cleared by unloadInternal; showInternal returns
     * false while it is null.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Decides the Prebid race: REQUESTED while waiting, then RESPONDED or TIMEOUT depending on
     * whether fetchDemand's callback or the timer ran first; the callback that runs second sees
     * the other state and does not load.
     */
    private var prebidRequestStatus = PrebidRequestStatus.IDLE
    private var prebidTimeout: Timer? = null

    /**
     * Always returns true; whether the load succeeds or fails reaches the listener later through
     * the RewardedAdLoadCallback.
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, extra: String?): Boolean {
        val adUnitIdWithOptionalChildAccount = DFPHelper.addChildAccountIdToKey(adId)

        MobileAds.initialize(this.activity)
        MobileAds.setAppMuted(isMuteVideoAds)
        // Builds on the current global configuration, so only the child-directed tag changes; the
        // tag is taken from ChildNetworkStopList on every load.
        val requestConfiguration: RequestConfiguration.Builder = MobileAds.getRequestConfiguration().toBuilder()
            .setTagForChildDirectedTreatment(if (ChildNetworkStopList.isChildDirected) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
        MobileAds.setRequestConfiguration(requestConfiguration.build())

        val adRequest = DFPHelper.getAdRequest(targetingInformation)

        // A non-null Prebid ad unit, extracted from the config's extra info, sends the load
        // through Prebid; otherwise the ad loads straight away.
        val prebidAdUnit = PrebidHelper.initAndExtractAdUnit(activity.applicationContext, config.extraInfo)

        if (prebidAdUnit != null) {
            requestAdFromPrebid(adRequest, prebidAdUnit, activity, adUnitIdWithOptionalChildAccount)
        } else {
            RewardedAd.load(activity.applicationContext, adUnitIdWithOptionalChildAccount, adRequest, createRewardedAdLoadCallback())
        }
        return true
    }

    private fun requestAdFromPrebid(adRequest: AdManagerAdRequest, prebidAdUnit: String, activity: Activity, adUnitIdWithOptionalChildAccount: String) {
        // Stops a timer left over from an earlier load so it cannot start a second load for this
        // instance.
        prebidTimeout?.stop()
        prebidTimeout = Timer(
            3500L,
            {
                // When the timer fires after fetchDemand has already answered, that callback owns
                // the load; otherwise the status becomes TIMEOUT and the ad loads without waiting
                // for Prebid.
                if (prebidRequestStatus == PrebidRequestStatus.RESPONDED) {
                    return@Timer  // Prebid request responded before timeout
                }

                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Prebid request timed out."))
                }
                prebidRequestStatus = PrebidRequestStatus.TIMEOUT

                // Load ad without Prebid
                RewardedAd.load(activity.applicationContext, adUnitIdWithOptionalChildAccount, adRequest, createRewardedAdLoadCallback())
            },
            false,
            false
       ).apply { start() }

        prebidRequestStatus = PrebidRequestStatus.REQUESTED

        val adUnit = RewardedVideoAdUnit(prebidAdUnit)
        val videoParameters = VideoParameters(listOf("video/x-flv", "video/mp4"))
        // Muted ads request one playback method and unmuted ads the other; the protocol list is
        // the same for both.
        if (isMuteVideoAds) {
            videoParameters.setPlaybackMethod(listOf(Signals.PlaybackMethod.c))
        } else {
            videoParameters.setPlaybackMethod(listOf(Signals.PlaybackMethod.b))
        }
        videoParameters.setProtocols(listOf(Signals.Protocols.c, Signals.Protocols.d))

        adUnit.setVideoParameters(videoParameters)
        adUnit.fetchDemand(adRequest) { resultCode ->
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "Prebid result code: $resultCode"))
            }
            // Stops the pending timer, then ignores the response if the timer has already started
            // the load, so each request loads only once.
            prebidTimeout?.destroy()

            if (prebidRequestStatus == PrebidRequestStatus.TIMEOUT) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Got prebid response for timed out request"))
                }
                return@fetchDemand
            }

            prebidRequestStatus = PrebidRequestStatus.RESPONDED
            RewardedAd.load(activity.applicationContext, adUnitIdWithOptionalChildAccount, adRequest, createRewardedAdLoadCallback())
        }
    }

    /**
     * Creates a new callback for each load; on success it wires all post-load listeners, and on
     * failure it forwards the SDK message.
     */
    private fun createRewardedAdLoadCallback(): RewardedAdLoadCallback =
        object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }

            override fun onAdLoaded(ad: RewardedAd) {
                super.onAdLoaded(ad)
                rewardedAd = ad
                // Server-side verification is set only when info exists; custom data is added only
                // for a non-null customString, while the user id is always set.
                info?.let { info ->
                    val verificationOptions = ServerSideVerificationOptions.Builder().apply {
                        info.customString?.let { setCustomData(it) }
                        setUserId(info.userId)
                    }
                    rewardedAd?.setServerSideVerificationOptions(verificationOptions.build())
                }
                // Attached before notifyListenerThatAdWasLoaded, so events from the first show are
                // already reported.
                rewardedAd?.fullScreenContentCallback = createFullScreenContentCallback()
                notifyListenerThatAdWasLoaded()

                // Divides micros by 1000, so a valueMicros of 2500000 reports 2500.0; GoogleHelper
                // maps the SDK precision type.
                rewardedAd?.setOnPaidEventListener { adValue ->
                    notifyListenerNetworkImpression(AATKitNetworkImpression(
                        adValue.valueMicros.toDouble() / 1000,
                        adValue.currencyCode,
                        GoogleHelper.aatKitPrecisionFrom(adValue.precisionType)
                    ))
                }
            }
        }

    private fun createFullScreenContentCallback(): FullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                notifyListenerThatAdFailedToLoad(adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }
        }

    /**
     * Returns false when no ad is loaded; each show gets a new reward listener that passes the
     * amount as a string, so 10 becomes "10".
     */
    public override fun showInternal(): Boolean {
        rewardedAd?.let {
            it.show(activity, createOnUserEarnedRewardListener())
            return true
        }
        return false
    }

    private fun createOnUserEarnedRewardListener(): OnUserEarnedRewardListener =
        OnUserEarnedRewardListener {
            notifyListenerThatUserEarnedIncentive(AATKitReward(it.type, it.amount.toString()))
        }

    /**
     * Detaches the content callback before dropping the reference, so events from the discarded ad
     * no longer reach the listener.
     */
    public override fun unloadInternal() {
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
    }

    /**
     * With no loaded ad this yields "responseId:null".
     */
    override fun getAdditionalInfo(): String {
        return "responseId:${rewardedAd?.responseInfo?.responseId}"
    }
}
