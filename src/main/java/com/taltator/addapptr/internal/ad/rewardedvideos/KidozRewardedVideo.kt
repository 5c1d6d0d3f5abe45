/*
 * Wraps a Kidoz rewarded ad as a FullscreenAd. A load first initializes Kidoz through KidozHelper,
 * then requests an ad with a fresh callback object. That callback stores the loaded ad and
 * forwards Kidoz events to the base class's listener notifications. Showing works only while the
 * stored ad reports itself loaded, and unloading just drops the reference.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.KidozHelper
import com.taltator.addapptr.internal.module.ActionResult

import net.kidoz.ads.fullscreen.rewarded.KidozRewardedAd
import net.kidoz.ads.fullscreen.rewarded.KidozRewardedAdCallback
import net.kidoz.sdk.KidozError

@RestrictTo
internal class KidozRewardedVideo : FullscreenAd() {
    /**
     * Null until the Kidoz onAdLoaded callback delivers an ad; cleared again by unloadInternal.
     */
    private var kidozRewardedVideo: KidozRewardedAd? = null

    private fun createKidozRewardedAdCallback() =
        object : KidozRewardedAdCallback {
            override fun onAdLoaded(ad: KidozRewardedAd) {
                // The ad is stored only here, so showInternal returns false until Kidoz reports a
                // successful load.
                this@KidozRewardedVideo.kidozRewardedVideo = ad
                notifyListenerThatAdWasLoaded()
            }

            // Close and impression events produce no notification.
            override fun onAdClosed(ad: KidozRewardedAd) {}
            override fun onAdImpression(ad: KidozRewardedAd) {}
            override fun onRewardReceived(ad: KidozRewardedAd) {
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onAdShown(ad: KidozRewardedAd) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdFailedToLoad(error: KidozError) {
                notifyListenerThatAdFailedToLoad(error.message)
            }

            override fun onAdFailedToShow(ad: KidozRewardedAd, error: KidozError) {
                // A failure to show is reported through the load-failure notification.
                notifyListenerThatAdFailedToLoad(error.message)
            }
        }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, extra: String?): Boolean {
        return when (val parseResult = KidozHelper.initialize(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(parseResult.message)
                false
            }
            is ActionResult.Success -> {
                KidozRewardedAd.load(activity, createKidozRewardedAdCallback())
                // True means only that the request was sent; the outcome arrives later through the
                // callback.
                true
            }
        }
    }

    public override fun showInternal(): Boolean {
        return if (kidozRewardedVideo?.isLoaded == true) {
            kidozRewardedVideo?.show()
            true
        } else {
            false
        }
    }

    public override fun unloadInternal() {
        kidozRewardedVideo = null
    }
}
