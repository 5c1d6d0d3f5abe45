/*
 * Adapts an AppLovin incentivized interstitial to the RewardedVideoAd lifecycle. loadInternal
 * splits the ad id into an SDK key and an optional zone, then initializes the SDK. Inside the init
 * callback it sets the user id and mute state, reserves the zone or the zone-less slot, creates
 * the interstitial and preloads it. Zones are reserved through AppLovinHelper, and the zone-less
 * slot is a companion flag shared by every instance. unloadInternal releases whichever reservation
 * this instance holds.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import androidx.annotation.RestrictTo

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppLovinHelper

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class AppLovinRewardedVideo : RewardedVideoAd() {

    companion object {
        // just one instance of AppLovin ad getter without zoneId/SDK key can be used - use flag to avoid multiple instances
        private var usedRewardedVideoWithoutZoneId = false
    }

    /**
     * Created only inside the SDK init callback, so it stays null until init completes, and show
     * returns false until then.
     */
    private var myIncent: AppLovinIncentivizedInterstitial? = null
    private var ad: AppLovinAd? = null
    /**
     * Stops more than one click from being reported per instance; nothing here resets it.
     */
    private var adWasClicked = false
    /**
     * Holds the zone this instance reserved in AppLovinHelper, so unloadInternal releases exactly
     * that one.
     */
    private var zoneId: String? = null
    /**
     * True only for the instance that set the shared zone-less flag, so unloading another instance
     * cannot clear it.
     */
    private var holdsSlotWithoutZoneId = false

    private fun createAdClickListener(): AppLovinAdClickListener {
        return AppLovinAdClickListener {
            if (!adWasClicked) {
                adWasClicked = true
                notifyListenerThatAdWasClicked()
            }
        }
    }

    private fun createAdLoadListener(): AppLovinAdLoadListener {
        return object : AppLovinAdLoadListener {
            override fun adReceived(ad: AppLovinAd) {
                this@AppLovinRewardedVideo.ad = ad
                notifyListenerThatAdWasLoaded()
            }

            /**
             * The numeric code is passed on as text, so code 5 becomes "error code 5".
             */
            override fun failedToReceiveAd(errorCode: Int) {
                notifyListenerThatAdFailedToLoad("error code $errorCode")
            }
        }
    }

    private fun createRewardListener(): AppLovinAdRewardListener {
        return object : AppLovinAdRewardListener {
            override fun userOverQuota(ad: AppLovinAd?, response: Map<String, String>?) {
                // NO-OP
            }

            override fun userRewardRejected(ad: AppLovinAd?, response: Map<String, String>?) {
                // NO-OP
            }

            override fun validationRequestFailed(ad: AppLovinAd, responseCode: Int) {
                // NO-OP
            }

            /**
             * Only a verified reward is reported, and a null response is reported as a null
             * reward; values come from the "currency" and "amount" keys.
             */
            override fun userRewardVerified(ad: AppLovinAd?, response: Map<String, String>?) {
                notifyListenerThatUserEarnedIncentive(response?.let {
                    AATKitReward(
                        currency = response["currency"].toString(),
                        amount = response["amount"].toString()
                    )
                })
            }
        }
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, placementName: String?): Boolean {
        var zoneId: String? = null
        // "key:zone" gives SDK key "key" and zone "zone"; an id without a colon is the SDK key
        // with no zone.
        val ids = adId.split(":").toTypedArray()
        val sdkId: String
        if (ids.size >= 2) {
            sdkId = ids[0]
            zoneId = ids[1]
        } else {
            sdkId = ids[0]
        }

        val initializationConfiguration = AppLovinSdkInitializationConfiguration.builder(sdkId, activity).build()

        // initialize the AppLovin SDK
        val sdk = AppLovinSdk.getInstance(activity)
        // Everything in this callback runs after loadInternal has already returned true, so
        // failures are reported only through the listener.
        sdk.initialize(initializationConfiguration) { appLovinSdkConfiguration: AppLovinSdkConfiguration? ->
            if (info?.userId != null) {
                sdk.settings.userIdentifier = info?.userId
            } else if (targetingInformation?.userTargeting?.userID != null) {
                sdk.settings.userIdentifier = targetingInformation?.userTargeting?.userID
            }
            sdk.settings.setMuted(isMuteVideoAds)
            if (zoneId != null) {
                // A zone already reserved by another instance fails this load before any
                // interstitial is created or any reservation is recorded.
                if (!AppLovinHelper.addZoneIdInUse(zoneId)) {
                    notifyListenerThatAdFailedToLoad("zoneId already in use")
                    return@initialize
                }
                // The field is set only after a successful reservation, so unload releases only
                // zones this instance owns.
                this.zoneId = zoneId
                myIncent = AppLovinIncentivizedInterstitial.create(zoneId, sdk)
            } else {
                myIncent = AppLovinIncentivizedInterstitial.create(sdk)
                // The first zone-less load takes the shared slot; later zone-less loads fail until
                // it is released.
                myIncent = if (usedRewardedVideoWithoutZoneId) {
                    notifyListenerThatAdFailedToLoad("AppLovin rewarded video is already used without zoneId")
                    return@initialize
                } else {
                    usedRewardedVideoWithoutZoneId = true
                    holdsSlotWithoutZoneId = true
                    AppLovinIncentivizedInterstitial.create(sdk)
                }
            }
            // Preload results arrive through the load listener, which stores the ad and reports
            // loaded or failed.
            myIncent?.preload(createAdLoadListener())
        }
        return true
    }

    override fun showInternal(): Boolean {
        // show returns Unit, so false comes back only when no interstitial exists; otherwise shown
        // is reported right after the call.
        myIncent?.show(activity, createRewardListener(), null, null, createAdClickListener()) ?: return false
        notifyListenerPauseForAd()
        notifyListenerThatAdIsShown()
        return true
    }

    override fun unloadInternal() {
        // Releases this instance's zone reservation. If there is no zone, it frees the zone-less
        // slot instead when this instance holds it.
        zoneId?.let { AppLovinHelper.removeZoneIdInUse(it) } ?: run {
            if (holdsSlotWithoutZoneId) {
                usedRewardedVideoWithoutZoneId = false
                holdsSlotWithoutZoneId = false
            }
        }
        // Clearing the zone stops a second unload from releasing a reservation that another
        // instance now holds.
        zoneId = null
    }
}
