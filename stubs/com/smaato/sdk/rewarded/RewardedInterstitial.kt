// Stand-ins for the Smaato SDK's rewarded ads (com.smaato.sdk.rewarded), which are not in this build: a request for
// an ad space answers as Smaato does when it has no ad for the app, with NO_AD_AVAILABLE through onAdFailedToLoad, on
// the main thread.
package com.smaato.sdk.rewarded

import android.os.Handler
import android.os.Looper

enum class RewardedError { NO_AD_AVAILABLE, INVALID_REQUEST, NETWORK_ERROR, INTERNAL_ERROR, CREATIVE_RESOURCE_EXPIRED }

class RewardedRequestError(val rewardedError: RewardedError, val adSpaceId: String)

abstract class RewardedInterstitialAd {
    abstract val creativeId: String?

    abstract fun showAd()
}

interface EventListener {
    fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd)
    fun onAdFailedToLoad(rewardedRequestError: RewardedRequestError)
    fun onAdError(rewardedInterstitialAd: RewardedInterstitialAd, rewardedError: RewardedError)
    fun onAdClosed(rewardedInterstitialAd: RewardedInterstitialAd)
    fun onAdClicked(rewardedInterstitialAd: RewardedInterstitialAd)
    fun onAdStarted(rewardedInterstitialAd: RewardedInterstitialAd)
    fun onAdReward(rewardedInterstitialAd: RewardedInterstitialAd)
    fun onAdTTLExpired(rewardedInterstitialAd: RewardedInterstitialAd)
}

object RewardedInterstitial {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun loadAd(adSpaceId: String, listener: EventListener) {
        handler.post { listener.onAdFailedToLoad(RewardedRequestError(RewardedError.NO_AD_AVAILABLE, adSpaceId)) }
    }
}
