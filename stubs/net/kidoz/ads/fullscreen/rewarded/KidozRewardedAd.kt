// Stand-in for the KidoZ SDK's rewarded ad: load asks the SDK for an ad, which has none, so the callback hears no fill.
package net.kidoz.ads.fullscreen.rewarded

import android.app.Activity
import net.kidoz.sdk.Kidoz
import net.kidoz.sdk.KidozError

interface KidozRewardedAdCallback {
    fun onAdLoaded(ad: KidozRewardedAd)
    fun onAdFailedToLoad(error: KidozError)
    fun onAdFailedToShow(ad: KidozRewardedAd, error: KidozError)
    fun onAdShown(ad: KidozRewardedAd)
    fun onAdImpression(ad: KidozRewardedAd)
    fun onRewardReceived(ad: KidozRewardedAd)
    fun onAdClosed(ad: KidozRewardedAd)
}

class KidozRewardedAd private constructor() {
    val isLoaded = false

    fun show() {}

    companion object {
        @JvmStatic
        fun load(activity: Activity, callback: KidozRewardedAdCallback) {
            Kidoz.requestAd { error -> callback.onAdFailedToLoad(error) }
        }
    }
}
