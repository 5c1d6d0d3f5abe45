/*
 * Loads and shows an Audience Network rewarded video behind a consent check. loadInternal creates
 * the SDK ad with a listener that maps load, click, error and completion events onto the listener
 * notifications. It stores the ad in rewardedVideo, which showInternal and unloadInternal then
 * use.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import androidx.annotation.RestrictTo
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.RewardedVideoAdListener
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.RewardedVideoAd

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class FacebookRewardedVideo : RewardedVideoAd() {
    private var rewardedVideo: com.facebook.ads.RewardedVideoAd? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, extra: String?): Boolean {
        // Fails synchronously and returns false only when consent is required and Facebook's
        // consent is WITHHELD; every other consent state goes on to load.
        if (ConsentHelper.isConsentRequired && ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK) === NonIABConsent.WITHHELD) {
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Facebook ads will not load.")
            return false
        }

        // Initializes the SDK only when it reports that it is not yet initialized.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.buildInitSettings(activity).initialize()
        }

        val rewardedVideo = com.facebook.ads.RewardedVideoAd(activity, adId)
        rewardedVideo.loadAd(
            rewardedVideo.buildLoadAdConfig()
                .withAdListener(createRewardedVideoListener())
                .build()
        )

        this.rewardedVideo = rewardedVideo
        return true
    }

    public override fun showInternal(): Boolean {
        if (rewardedVideo != null) {
            // Shows only once the SDK reports the ad as loaded; the pause and shown notifications
            // are sent before show() is called.
            if (rewardedVideo!!.isAdLoaded) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                rewardedVideo!!.show()
                return true
            }
        }
        return false
    }

    public override fun unloadInternal() {
        if (rewardedVideo != null) {
            rewardedVideo!!.destroy()
        }
    }

    private fun createRewardedVideoListener(): RewardedVideoAdListener {
        return object : RewardedVideoAdListener {
            /**
             * Closing is not reported to the listener.
             */
            override fun onRewardedVideoClosed() {
            }

            override fun onAdLoaded(ad: Ad) {
                notifyListenerThatAdWasLoaded();
            }

            override fun onAdClicked(ad: Ad) {
                notifyListenerThatAdWasClicked()
            }

            /**
             * Impression logging is ignored.
             */
            override fun onLoggingImpression(ad: Ad) {}
            override fun onRewardedVideoCompleted() {
                // Completing the video grants the reward without reward details.
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onError(ad: Ad, adError: AdError) {
                notifyListenerThatAdFailedToLoad(adError.errorMessage)
            }
        }
    }
}
