/*
 * Adapts an AppLovin MAX rewarded ad to the RewardedVideoAd base class. loadInternal parses the ad
 * id and initializes the SDK. Inside the init callback it sets the user id and mute state,
 * reserves the ad unit id through AppLovinMaxHelper, then creates, listens to and loads a
 * MaxRewardedAd. The listener built by createMaxRewardedAdListener records the creative id and
 * forwards load, show, click and reward events to the base-class notify methods. showInternal
 * plays the ad once MAX reports it ready, and unloadInternal releases the unit-id reservation,
 * destroys the ad and resets the reward-wait flag.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import androidx.annotation.RestrictTo
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppLovinMaxHelper
import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class AppLovinMaxRewardedVideo: RewardedVideoAd() {
    // True to wait for user received reward callback
    private var waitingForRewardCallback = false

    // Currently loaded rewarded ad
    private var rewardedAd: MaxRewardedAd? = null

    // AdUnitId used for ad request (or null if not yet requested)
    private var adUnitId: String? = null

    // Creative Id of currently loaded ad
    private var creativeId: String? = null

    /**
     * A new listener is built for each load; its callbacks close over this instance, so creativeId
     * and the notifications target the ad that started the request.
     */
    private fun createMaxRewardedAdListener() =  object: MaxRewardedAdListener {
        override fun onAdClicked(ad: MaxAd) {
            notifyListenerThatAdWasClicked()
        }

        // Pause is notified before the shown event on each display.
        override fun onAdDisplayed(ad: MaxAd) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onAdHidden(ad: MaxAd){
            // Do nothing
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            // Only the error's message is passed on; the adUnitId argument is not used.
            notifyListenerThatAdFailedToLoad(error.message)
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            // Do Nothing
        }

        override fun onAdLoaded(ad: MaxAd) {
            creativeId = ad.creativeId
            notifyListenerThatAdWasLoaded()
        }

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            // The reward amount is converted to a String, so label "coins" with amount 10 becomes
            // AATKitReward("coins", "10"). Clearing the interaction listener is posted to handler,
            // so it runs after this callback returns rather than inside it.
            notifyListenerThatUserEarnedIncentive(AATKitReward(reward.label, reward.amount.toString()))
            handler.post {
                setInteractionListener(null)
            }
        }
    }

    override fun getAdditionalInfo(): String = "creativeId:" + creativeId.toString()

    /**
     * adId has the form "sdkKey:adUnitId". For example, "key1:unitA" splits into sdkKey "key1" and
     * adUnitId "unitA", while fewer than two parts returns false immediately.
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, extra: String?): Boolean {
        val split = adId.split(":")
        if (split.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(AppLovinMaxRewardedVideo::class.java, "Not enough arguments for AppLovinMax config! Check your network key configuration."))
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }
        val sdkKey = split[0]
        val adUnitId = split[1]

        val initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, activity)
            .setMediationProvider("max").build()
        val sdk = AppLovinSdk.getInstance(activity)

        val ad = this
        sdk.initialize(initConfig) {
            // A user id from info takes precedence, and the targeting user id is used only when
            // info's is null. When both are null, no identifier is set.
            var userID = info?.userId
            if (userID != null) {
                sdk.settings.setUserIdentifier(info?.userId)
            } else {
                userID = targetingInformation?.userTargeting?.userID
                if (userID != null) {
                    sdk.settings.setUserIdentifier(targetingInformation?.userTargeting?.userID)
                }
            }

            sdk.settings.isMuted = ad.isMuteVideoAds

            // When the helper does not accept the unit id, the load fails and ad.adUnitId stays
            // unset. As a result, this instance's unloadInternal will not release a reservation it
            // never made.
            if (!AppLovinMaxHelper.addUnitIdInUse(adUnitId)) {
                notifyListenerThatAdFailedToLoad("adUnitId already in use")
                return@initialize
            }
            ad.adUnitId = adUnitId

            val appLovinRewardedAd = MaxRewardedAd.getInstance(adUnitId, sdk, activity)
            appLovinRewardedAd.setListener(ad.createMaxRewardedAdListener())
            appLovinRewardedAd.loadAd()
            ad.rewardedAd = appLovinRewardedAd
            // From here, shouldClearInteractionListener returns false until unloadInternal resets
            // the flag; onUserRewarded clears the listener itself instead.
            ad.waitingForRewardCallback = true
        }
        // true only means the request started; SDK init and the ad load finish asynchronously.
        return true
    }

    override fun showInternal(): Boolean {
        // Returns false when no ad exists yet or MAX does not report it ready; display results
        // arrive through the listener.
        return if(rewardedAd?.isReady == true) {
            rewardedAd?.showAd()
            true
        } else {
            false
        }
    }

    override fun unloadInternal() {
        // The unit-id reservation is released only if this instance made it. The ad is then
        // destroyed and all fields reset, so a later load starts from empty state.
        adUnitId?.let { unitId ->
            AppLovinMaxHelper.removeUnitIdInUse(unitId)
        }
        adUnitId = null
        rewardedAd?.destroy()
        rewardedAd = null
        waitingForRewardCallback = false
    }

    override fun shouldClearInteractionListener(): Boolean {
        return !waitingForRewardCallback
    }


}
