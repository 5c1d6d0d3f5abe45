/*
 * Wraps a Google Mobile Ads rewarded ad in the RewardedVideoAd lifecycle. loadInternal sets
 * process-wide MobileAds options, builds a request from consent state and targeting, and starts an
 * asynchronous load. The load callback stores the ad, attaches server-side verification, a
 * full-screen callback and a paid-event listener, then reports success or failure. showInternal
 * needs that stored ad and attaches a reward listener that converts the reward to an AATKitReward.
 * unloadInternal detaches the callback and drops the ad, so a later show returns false.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.os.Bundle

import androidx.annotation.RestrictTo

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.TargetingInformation

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class AdMobRewardedVideo : RewardedVideoAd() {
    /**
     * Set only by a successful load and cleared by unloadInternal; show, getAdditionalInfo and the
     * paid-event listener read it, so it is null until the load callback fires.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Maps full-screen lifecycle events onto the base-class listener notifications; a new instance
     * is attached to each loaded ad.
     */
    private fun createFullScreenContentCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                // Pause-for-ad is reported before shown, so the listener sees the pause first.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                notifyListenerThatAdFailedToLoad(adError.message)
            }

            override fun onAdDismissedFullScreenContent() {
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }
    }

    private fun createRewardedAdLoadCallback(): RewardedAdLoadCallback {
        return object : RewardedAdLoadCallback() {
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                super.onAdLoaded(rewardedAd)
                // Qualified with the outer class because the parameter shadows the field; show and
                // getAdditionalInfo read this stored reference.
                this@AdMobRewardedVideo.rewardedAd = rewardedAd
                // Verification options are attached only when info is set; custom data is added
                // only when customString is non-null, while the user id is passed as it is.
                info?.let {
                    rewardedAd.serverSideVerificationOptions =
                        ServerSideVerificationOptions.Builder().apply {
                            it.customString?.let { customData -> setCustomData(customData) }
                            setUserId(it.userId)
                        }.build()
                }
                // The content callback is set before loaded is reported, so a show started from
                // the loaded notification already has its events wired.
                rewardedAd.fullScreenContentCallback = createFullScreenContentCallback()
                notifyListenerThatAdWasLoaded()

                // Each paid event becomes a network impression; valueMicros is divided by 1,000,
                // so 2,500,000 micros is reported as 2500.0.
                this@AdMobRewardedVideo.rewardedAd?.setOnPaidEventListener { adValue ->
                    notifyListenerNetworkImpression(AATKitNetworkImpression(
                        value = adValue.valueMicros.toDouble() / 1_000,
                        currency = adValue.currencyCode,
                        precision = GoogleHelper.aatKitPrecisionFrom(adValue.precisionType)
                    ))
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }
    }

    /**
     * Uses the reward type as currency and the integer amount as a string, so an amount of 10
     * becomes "10".
     */
    private fun createOnUserEarnedRewardListener(): OnUserEarnedRewardListener {
        return OnUserEarnedRewardListener { rewardItem ->
            val reward = AATKitReward(
                currency = rewardItem.type,
                amount = rewardItem.amount.toString()
            )
            notifyListenerThatUserEarnedIncentive(reward)
        }
    }

    /**
     * A null targetingInformation yields a request holding only the agent and any consent extras.
     */
    private fun getAdRequest(targetingInformation: TargetingInformation?): AdRequest {
        val adRequestBuilder = AdRequest.Builder().setRequestAgent("gravite")

        // For gdpr we check for presence of consent
        val consentHelper = ConsentHelper
        // Extras are added only when all three hold: consent is required, the consent string is
        // not version 2, and consent for this network is withheld.
        if (consentHelper.isConsentRequired &&
            consentHelper.consentStringVersion != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
            consentHelper.getConsentForNetwork(config.network) == NonIABConsent.WITHHELD) {
            // request non-personalized ads with restricted data processing
            val extras = Bundle()
            extras.putString("npa", "1")
            extras.putInt("rdp", 1)
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        targetingInformation?.run {
            // Keywords from user targeting and from every value list of the keyword map are added
            // one call per occurrence, so a keyword present in both is added twice.
            userTargeting?.keywords?.forEach { adRequestBuilder.addKeyword(it) }
            // Pass tags if specified
            keywordTargetingMap?.values?.forEach { tags ->
                tags.forEach { adRequestBuilder.addKeyword(it) }
            }

            // The list of content URLs takes precedence; the single content URL is used only when
            // that list is null.
            multiContentTargetingUrls?.let {
                adRequestBuilder.setNeighboringContentUrls(it)
            } ?: run {
                contentTargetingUrl?.let { adRequestBuilder.setContentUrl(it) }
            }
        }

        return adRequestBuilder.build()
    }

    /**
     * Yields "responseId:null" before a load or after unload, since the ad reference is then null.
     */
    override fun getAdditionalInfo(): String {
        return "responseId:${rewardedAd?.responseInfo?.responseId}"
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, placementName: String?): Boolean {
        // The zone is the second colon-separated part when present, otherwise the whole id:
        // "app:zone" gives "zone", "zone" gives "zone", and "a:b:c" gives "b".
        val ids = adId.split(":").toTypedArray()
        val zoneId = if (ids.size >= 2) ids[1] else ids[0]
        // Mute and child-directed settings go to the process-wide MobileAds configuration, so they
        // also apply to other ads that use it.
        MobileAds.initialize(this.activity)
        MobileAds.setAppMuted(isMuteVideoAds)
        val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
            .setTagForChildDirectedTreatment(if (ChildNetworkStopList.isChildDirected) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)
        // Loading is asynchronous; returning true only means the request was started, and the
        // outcome arrives through the load callback.
        RewardedAd.load(activity.applicationContext, zoneId, getAdRequest(targetingInformation), createRewardedAdLoadCallback())
        return true
    }

    override fun showInternal(): Boolean {
        // Returns false when no ad is loaded; a fresh reward listener is created for each show.
        rewardedAd?.show(activity, createOnUserEarnedRewardListener()) ?: return false
        return true
    }

    override fun unloadInternal() {
        // Detaching the callback before dropping the ad stops late full-screen events from
        // reaching the listener.
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
    }
}
