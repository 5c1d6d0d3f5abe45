/*
 * Adapts the SuperAwesome video SDK, which is driven through static `SAVideoAd` calls, to the
 * `RewardedVideoAd` base class. `loadInternal` gets a placement id from `SuperAwesomeHelper`,
 * applies the configured rewarded-video options to `SAVideoAd`, registers a listener and starts
 * the load. The listener turns SDK events into base-class notifications. `showInternal` plays the
 * ad only when the SDK reports one for the stored placement, and `unloadInternal` removes it. A
 * companion flag, shared by every instance, refuses a second load until the instance holding it
 * unloads.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.SuperAwesomeOptions
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.SuperAwesomeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper

import tv.superawesome.lib.sabumperpage.SABumperPage
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAVideoAd

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class SuperAwesomeRewardedVideo : RewardedVideoAd() {
    companion object {
        /**
         * Set true only after the helper succeeds, and cleared only by an instance whose
         * `placementId` is set; a failed SDK load keeps it true until that instance unloads.
         */
        private var rewardedVideoInUse = false
    }

    /**
     * Null until a successful helper call and again after unload, so `showInternal` then returns
     * false.
     */
    private var placementId: Int? = null

    private fun createSAInterface(): SAInterface {
        // The placement argument is ignored, so every SDK event reaches this instance. Show
        // failures and empty responses are reported through the load-failure notification, each
        // with its own message. `adEnded` grants the reward with a null argument, and other events
        // are dropped.
        return SAInterface { _, event ->
            when (event) {
                SAEvent.adLoaded -> notifyListenerThatAdWasLoaded()
                SAEvent.adFailedToLoad -> notifyListenerThatAdFailedToLoad("Failed to Load")
                SAEvent.adClicked -> notifyListenerThatAdWasClicked()
                SAEvent.adFailedToShow -> notifyListenerThatAdFailedToLoad("Failed to Show")
                SAEvent.adEnded -> notifyListenerThatUserEarnedIncentive(null)
                SAEvent.adEmpty -> notifyListenerThatAdFailedToLoad("Ad Empty response.")
                else -> {
                }
            }
        }
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, segmentId: String?): Boolean {
        // A concurrent instance fails here before touching the SDK and returns false.
        if (rewardedVideoInUse) {
            notifyListenerThatAdFailedToLoad("SuperAwesome rewarded video ad already in use")
            return false
        }

        when (val result = SuperAwesomeHelper.initAndExtractPlacementId(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> {
                // The flag is claimed before the load starts, so another instance is refused even
                // while this load is still in flight.
                rewardedVideoInUse = true
                this.placementId = result.value
                SAVideoAd.setConfigurationProduction()

                // load Super Awesome options
                val options = AdNetworkConfigurationsHelper.getAdNetworkOptions()?.superAwesomeOptions
                // Each option is applied only when it is non-null, so no setter runs for an unset
                // option. A null `options` skips all of them.
                options?.rewardedVideoOptionsOptions?.bumperPageCustomAppName?.let { SABumperPage.overrideName(it) }
                options?.rewardedVideoOptionsOptions?.bumperPageLogo?.let { SABumperPage.overrideLogo(it) }
                options?.rewardedVideoOptionsOptions?.parentalGateEnabled?.let { SAVideoAd.setParentalGate(it) }
                options?.rewardedVideoOptionsOptions?.bumperPageEnabled?.let { SAVideoAd.setBumperPage(it) }
                options?.rewardedVideoOptionsOptions?.orientation?.let {
                    when (it) {
                        SuperAwesomeOptions.Orientation.PORTRAIT -> SAVideoAd.setOrientationPortrait()
                        SuperAwesomeOptions.Orientation.LANDSCAPE -> SAVideoAd.setOrientationLandscape()
                        SuperAwesomeOptions.Orientation.ANY -> SAVideoAd.setOrientationAny()
                    }
                }
                options?.rewardedVideoOptionsOptions?.closeButtonState?.let {
                    when (it) {
                        SuperAwesomeOptions.CloseButtonState.ENABLED -> SAVideoAd.enableCloseButton()
                        SuperAwesomeOptions.CloseButtonState.DISABLED -> SAVideoAd.disableCloseButton()
                        SuperAwesomeOptions.CloseButtonState.ENABLED_NO_DELAY -> SAVideoAd.enableCloseButtonNoDelay()
                    }
                }
                options?.rewardedVideoOptionsOptions?.closeButtonAtEnd?.let { SAVideoAd.setCloseAtEnd(it) }
                options?.rewardedVideoOptionsOptions?.smallClickEnabled?.let { SAVideoAd.setSmallClick(it) }
                options?.rewardedVideoOptionsOptions?.closeButtonWarningEnabled?.let { SAVideoAd.setCloseButtonWarning(it) }

                // The listener is registered before `load` so that load events can reach this
                // instance.
                SAVideoAd.setListener(createSAInterface())
                // User ID and keyword map may be null when no targeting is set.
                SAVideoAd.load(result.value, activity, targetingInformation?.userTargeting?.userID, targetingInformation?.keywordTargetingMap)
            }
        }
        // True only means the load started; its outcome comes through the listener.
        return true
    }

    override fun showInternal(): Boolean {
        placementId?.let {
            // False when nothing was loaded, after unload, or while the SDK has no ad ready for
            // this placement.
            if (SAVideoAd.hasAdAvailable(it)) {
                SAVideoAd.play(it, activity)
                // Pause and shown are reported as soon as `play` is called, not from an SDK event.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                return true
            }
        }
        return false
    }

    override fun unloadInternal() {
        // An instance refused at the in-use check never set `placementId`, so its unload leaves
        // the other instance's claim alone.
        if(placementId != null)
        {
            rewardedVideoInUse = false
        }

        placementId?.let {
            SAVideoAd.removeAd(it)
        }

        // After this reset a second unload does nothing and `showInternal` returns false.
        placementId = null
    }
}
