/*
 * Adapts the Kidoz interstitial to the FullscreenAd lifecycle. loadInternal first initializes
 * through the helper, then starts a static load whose callback stores the loaded ad in
 * kidozInterstitial. showInternal can only show after that callback has run. Initialization errors
 * are reported at once and load returns false.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.KidozHelper
import com.taltator.addapptr.internal.module.ActionResult
import net.kidoz.ads.fullscreen.interstial.KidozInterstitialAd
import net.kidoz.ads.fullscreen.interstial.KidozInterstitialAdCallback
import net.kidoz.sdk.KidozError

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class KidozFullscreen : FullscreenAd() {
    private var kidozInterstitial: KidozInterstitialAd? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        // Returns true as soon as the load has started; the outcome comes later through the
        // callback.
        return when (val result = KidozHelper.initialize(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                false
            }
            is ActionResult.Success -> {
                KidozInterstitialAd.load(activity, createKidozInterstitialAdCallback())
                true
            }
        }
    }

    override fun showInternal(): Boolean {
        // Shows only when the callback has stored an ad that still reports itself loaded;
        // otherwise returns false.
        if (kidozInterstitial != null && kidozInterstitial?.isLoaded == true) {
            kidozInterstitial?.show()
            return true
        }
        return false
    }

    override fun unloadInternal() {
        kidozInterstitial = null
    }

    private fun createKidozInterstitialAdCallback(): KidozInterstitialAdCallback {
        return object : KidozInterstitialAdCallback() {
            override fun onAdLoaded(ad: KidozInterstitialAd) {
                kidozInterstitial = ad
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToLoad(error: KidozError) {
                notifyListenerThatAdFailedToLoad(error.message)
            }

            override fun onAdFailedToShow(ad: KidozInterstitialAd, error: KidozError) {
                // Show failures are reported through the load-failure notification.
                notifyListenerThatAdFailedToLoad(error.message)
            }

            override fun onAdShown(ad: KidozInterstitialAd) {
                // The pause is reported before shown, the reverse of the order used in the RTB
                // fullscreen.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            /**
             * Impression and close events are not forwarded.
             */
            override fun onAdImpression(ad: KidozInterstitialAd) {}
            override fun onAdClosed(ad: KidozInterstitialAd) {}
        }
    }
}
