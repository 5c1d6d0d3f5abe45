/*
 * Shows InMobi rewarded content through an InMobiInterstitial. loadInternal parses an account ID
 * and a numeric placement ID from adId, initializes the SDK through InMobiHelper, shares location
 * depending on consent, applies content URL and keywords, and starts loading. The listener from
 * createListener reports load, display, reward and click events to the base class. wasClicked and
 * creativeId hold per-load state that the listener and getAdditionalInfo read, and unloadInternal
 * resets the click flag.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log

import androidx.annotation.RestrictTo

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.InMobiHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

@RestrictTo
class InMobiRewardedVideo : RewardedVideoAd() {

    private var interstitial: InMobiInterstitial? = null
    /**
     * Limits click reports to one per load; unloadInternal clears it.
     */
    private var wasClicked = false
    private var creativeId: String? = null

    private fun createListener(): InterstitialAdEventListener {
        return object : InterstitialAdEventListener() {

            override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                // Kept for getAdditionalInfo, which gives "creativeId:null" before any load
                // succeeds.
                creativeId = adMetaInfo.creativeID
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdLoadFailed(
                inMobiInterstitial: InMobiInterstitial,
                inMobiAdRequestStatus: InMobiAdRequestStatus,
            ) {
                notifyListenerThatAdFailedToLoad(inMobiAdRequestStatus.message)
            }

            override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                // Notifies the pause first, then that the ad is shown.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
                notifyListenerThatAdFailedToLoad("Faild to display ad")
            }

            override fun onRewardsUnlocked(
                inMobiInterstitial: InMobiInterstitial,
                map: Map<Any, Any?>,
            ) {
                notifyListenerThatUserEarnedIncentive(
                    AATKitReward(
                        map["name"].toString(),
                        map["value"].toString(),
                    ),
                )
            }

            override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any?>) {
                // Second and later clicks on the same load are swallowed.
                if (!wasClicked) {
                    wasClicked = true
                    notifyListenerThatAdWasClicked()
                }
            }
        }
    }

    override fun getAdditionalInfo(): String {
        return "creativeId:$creativeId"
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        // For example, "x:acct1:12345" splits into three parts: the first part is ignored,
        // accountId is "acct1" and placementIdString is "12345".
        val configParts = adId.split(":")
        // Fewer than three parts fail early; any parts after the third are ignored.
        if (configParts.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "not enough arguments for InMobi config! Check your network key configuration."))
            }
            notifyListenerThatAdFailedToLoad("not enough arguments in adId")
            return false
        }

        val accountId = configParts[1]
        val placementIdString = configParts[2]

        // A value such as "12ab" throws NumberFormatException, which is reported as a load failure
        // and returns false.
        val placementId = try {
            placementIdString.toLong()
        } catch (e: NumberFormatException) {
            notifyListenerThatAdFailedToLoad("Cannot parse placement ID for InMobi fullscreen ad: ${e.message}")
            return false
        }

        InMobiHelper.initInMobiSDK(activity, accountId)
        InMobiHelper.prepareUserTargeting(targetingInformation)

        // If the SDK is not initialised when checked here, the load fails instead of waiting.
        if (InMobiHelper.isInitialised) {
            // Location is kept back only when all three hold: consent is required, the consent
            // string is not version 2, and InMobi's non-IAB consent is WITHHELD. Otherwise the
            // location is shared whenever one is available.
            if (ConsentHelper.isConsentRequired &&
                ConsentHelper.consentStringVersion != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
                ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) == NonIABConsent.WITHHELD
            ) {
                // Consent for InMobi is withheld, so the location is not shared.
            } else {
                LocationUtils.getLocation()?.let {
                    InMobiSdk.setLocation(it)
                }
            }

            val newInmobiInterstitial = InMobiInterstitial(activity, placementId, createListener())

            targetingInformation?.contentTargetingUrl?.let {
                newInmobiInterstitial.setContentUrl(it)
            }
            targetingInformation?.userTargeting?.let { targeting ->
                targeting.keywords?.takeIf { it.isNotEmpty() }?.let {
                    newInmobiInterstitial.setKeywords(it.joinToString(","))
                }
            }

            newInmobiInterstitial.load()

            // Stored only after load() is called, so a load failure before this point leaves the
            // previous interstitial in place.
            interstitial = newInmobiInterstitial
            return true
        } else {
            notifyListenerThatAdFailedToLoad("InMobi SDK is not yet ready.")
            return false
        }
    }

    override fun showInternal(): Boolean {
        // Returns false when there is no interstitial or it is not yet ready.
        return interstitial?.takeIf { it.isReady }?.let {
            it.show()
            true
        } ?: false
    }

    override fun unloadInternal() {
        // Drops the interstitial and resets the click gate, so the next load can report a click
        // again.
        interstitial = null
        wasClicked = false
    }
}
