/*
 * Connects the Smaato rewarded interstitial SDK to the RewardedVideoAd lifecycle. Loading
 * initialises through SmaatoHelper, applies targeting and keyword key-value pairs, then requests
 * an ad with an EventListener that forwards SDK callbacks to the base class notifications. The
 * loaded RewardedInterstitialAd reaches this object only through onAdLoaded, so showInternal has
 * no effect before that callback, and unloadInternal drops both held references.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmaatoHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.smaato.sdk.core.ad.KeyValuePairs
import com.smaato.sdk.interstitial.InterstitialBase
import com.smaato.sdk.rewarded.EventListener
import com.smaato.sdk.rewarded.RewardedError
import com.smaato.sdk.rewarded.RewardedInterstitial
import com.smaato.sdk.rewarded.RewardedInterstitialAd
import com.smaato.sdk.rewarded.RewardedRequestError

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class SmaatoRewardedVideo : RewardedVideoAd() {

    /**
     * Created on each successful load path and cleared by unloadInternal.
     */
    private var rewardevEventListener: EventListener? = null
    /**
     * Null until onAdLoaded runs and again after unload; in that state getAdditionalInfo yields
     * "creativeId:null".
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null

    override fun getAdditionalInfo(): String = "creativeId:${rewardedInterstitialAd?.creativeId}"

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, extra: String?): Boolean {
        // An Error result reports a failed load and returns false; a Success result carries the ad
        // space id.
        return when (val result = SmaatoHelper.initAndExtractAdSpaceId(adId, this.activity.application)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                false
            }

            is ActionResult.Success -> {
                SmaatoHelper.setTargeting(targetingInformation)
                rewardevEventListener = createRewardedEventListener()
                val keywordTargetingMap = targetingInformation?.keywordTargetingMap

                // Each keyword's value list is joined with commas, so a key "sport" mapped to
                // ["ski", "golf"] is sent as "ski,golf"; the pairs are still set on
                // InterstitialBase, empty, when there are no keywords.
                val keyValuePairs = KeyValuePairs()
                keywordTargetingMap?.forEach {
                    keyValuePairs.setTargetingValue(it.key, it.value.joinToString(","))
                }
                InterstitialBase.setKeyValuePairs(keyValuePairs)

                val adSpaceId = result.value as String
                // Returning true only means the request was started; the load result arrives later
                // through the listener.
                RewardedInterstitial.loadAd(adSpaceId, rewardevEventListener!!)
                true
            }
        }
    }

    override fun showInternal(): Boolean {
        rewardedInterstitialAd?.showAd()
        return true
    }

    override fun unloadInternal() {
        rewardevEventListener = null
        rewardedInterstitialAd?.apply {
            rewardedInterstitialAd = null
        }
    }

    private fun createRewardedEventListener(): EventListener {
        return object : EventListener {
            override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
                this@SmaatoRewardedVideo.rewardedInterstitialAd = rewardedInterstitialAd
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToLoad(rewardedRequestError: RewardedRequestError) {
                notifyListenerThatAdFailedToLoad(rewardedRequestError.rewardedError.toString())
            }

            override fun onAdClicked(rewardedInterstitialAd: RewardedInterstitialAd) {
                notifyListenerThatAdWasClicked()
            }

            /**
             * Pause is reported before the shown notification, in that order.
             */
            override fun onAdStarted(rewardedInterstitialAd: RewardedInterstitialAd) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdReward(rewardedInterstitialAd: RewardedInterstitialAd) {
                // The SDK callback carries no reward details, so null is passed as the incentive.
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onAdError(
                rewardedInterstitialAd: RewardedInterstitialAd,
                rewardedError: RewardedError
            ) {
                notifyListenerThatAdFailedToLoad(rewardedError.toString())
            }

            /**
             * Close and TTL expiry are not forwarded to the listener.
             */
            override fun onAdClosed(rewardedInterstitialAd: RewardedInterstitialAd) {

            }

            override fun onAdTTLExpired(rewardedInterstitialAd: RewardedInterstitialAd) {
            }
        }
    }

}
