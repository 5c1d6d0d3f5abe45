// Stand-ins for the KidoZ SDK's interstitial and rewarded ads: load asks the SDK for an ad, which has none, so the
// callback hears no fill and no ad object is handed out.
package net.kidoz.ads.fullscreen.interstial

import android.app.Activity
import net.kidoz.sdk.Kidoz
import net.kidoz.sdk.KidozError

abstract class KidozInterstitialAdCallback {
    open fun onAdLoaded(ad: KidozInterstitialAd) {}
    open fun onAdFailedToLoad(error: KidozError) {}
    open fun onAdFailedToShow(ad: KidozInterstitialAd, error: KidozError) {}
    open fun onAdShown(ad: KidozInterstitialAd) {}
    open fun onAdImpression(ad: KidozInterstitialAd) {}
    open fun onAdClosed(ad: KidozInterstitialAd) {}
}

class KidozInterstitialAd private constructor() {
    val isLoaded = false

    fun show() {}

    companion object {
        @JvmStatic
        fun load(activity: Activity, callback: KidozInterstitialAdCallback) {
            Kidoz.requestAd { error -> callback.onAdFailedToLoad(error) }
        }
    }
}
