/*
 * Adapts the SuperAwesome interstitial SDK to the FullscreenAd load, show and unload lifecycle.
 * loadInternal refuses to start while the shared companion flag is set, resolves a placement id
 * through SuperAwesomeHelper, applies any configured interstitial options through
 * SAInterstitialAd's setters, registers a listener and starts the load. SDK events reach the
 * companion's onSAEvent, which turns them into the base class's listener notifications.
 * showInternal plays only when the SDK reports an ad for the stored placement, and unloadInternal
 * clears that placement and frees the flag for the next load.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.SuperAwesomeOptions
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.SuperAwesomeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper

import tv.superawesome.lib.sabumperpage.SABumperPage
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAInterstitialAd

/**
 * SuperAwesome full-screen ad implementation
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class SuperAwesomeFullscreen : FullscreenAd() {

    companion object {

        // SuperAwesome interstitials are static, so only one instance may be loaded at a time
        private var fullscreenInUse = false

        /**
         * Load failure, show failure and an empty response all end in the failed-to-load
         * notification and differ only in message; any other event, null included, is ignored, and
         * the placementId argument is never read.
         */
        private fun onSAEvent(fullscreen: SuperAwesomeFullscreen, placementId: Int, saEvent: SAEvent?) {
            when (saEvent) {
                SAEvent.adLoaded -> {
                    fullscreen.notifyListenerThatAdWasLoaded()
                }

                SAEvent.adFailedToLoad -> {
                    fullscreen.notifyListenerThatAdFailedToLoad("Failed to Load")
                }

                SAEvent.adClicked -> {
                    fullscreen.notifyListenerThatAdWasClicked()
                }

                SAEvent.adFailedToShow -> {
                    fullscreen.notifyListenerThatAdFailedToLoad("Failed to Show")
                }

                SAEvent.adEmpty -> {
                    fullscreen.notifyListenerThatAdFailedToLoad("Ad Empty response.")
                }

                else -> {}
            }
        }
    }

    private var placementId: Int? = null

    private fun createSAInterface() = object : SAInterface {
        override fun onEvent(placementId: Int, event: SAEvent?) {
            onSAEvent(this@SuperAwesomeFullscreen, placementId, event)
        }
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        waterfallId: String,
        logTag: String?
    ): Boolean {
        // Checked first, so a second instance fails at once without replacing the listener or
        // options set for the instance that holds the flag.
        if (fullscreenInUse) {
            notifyListenerThatAdFailedToLoad("SuperAwesome fullscreen ad already in use")
            return false
        }
        val actionResult = SuperAwesomeHelper.initAndExtractPlacementId(activity, adId)
        val success = when (actionResult) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(actionResult.message)
                // This return leaves loadInternal itself, so the flag is still clear when
                // placement id extraction fails.
                return false
            }

            is ActionResult.Success -> actionResult
        }
        // The flag and placementId are set together; unloadInternal uses a non-null placementId to
        // tell that this instance owns the flag.
        fullscreenInUse = true
        placementId = success.value
        SAInterstitialAd.setConfigurationProduction()

        // Each option is applied only when it is present; for an absent option no setter is called
        // here.
        val networkOptions = AdNetworkConfigurationsHelper.getAdNetworkOptions()
        val superAwesomeOptions = networkOptions?.superAwesomeOptions
        superAwesomeOptions?.interstitialAdOptions?.bumperPageCustomAppName?.let {
            SABumperPage.overrideName(it)
        }
        superAwesomeOptions?.interstitialAdOptions?.bumperPageLogo?.let {
            SABumperPage.overrideLogo(it)
        }
        superAwesomeOptions?.interstitialAdOptions?.parentalGateEnabled?.let {
            SAInterstitialAd.setParentalGate(it)
        }
        superAwesomeOptions?.interstitialAdOptions?.bumperPageEnabled?.let {
            SAInterstitialAd.setBumperPage(it)
        }
        superAwesomeOptions?.interstitialAdOptions?.orientation?.let {
            when (it) {
                SuperAwesomeOptions.Orientation.PORTRAIT -> {
                    SAInterstitialAd.setOrientationPortrait()
                }

                SuperAwesomeOptions.Orientation.LANDSCAPE -> {
                    SAInterstitialAd.setOrientationLandscape()
                }

                SuperAwesomeOptions.Orientation.ANY -> {
                    SAInterstitialAd.setOrientationAny()
                }
            }
        }
        superAwesomeOptions?.interstitialAdOptions?.closeButtonState?.let {
            when (it) {
                SuperAwesomeOptions.CloseButtonState.ENABLED -> {
                    SAInterstitialAd.enableCloseButton()
                }

                // DISABLED calls no SDK method.
                SuperAwesomeOptions.CloseButtonState.DISABLED -> {
                }

                SuperAwesomeOptions.CloseButtonState.ENABLED_NO_DELAY -> {
                    SAInterstitialAd.enableCloseButtonNoDelay()
                }
            }
        }

        // The listener is registered before load, so events from this load reach this instance.
        SAInterstitialAd.setListener(createSAInterface())
        SAInterstitialAd.load(
            success.value,
            activity,
            targetingInformation?.userTargeting?.userID,
            targetingInformation?.keywordTargetingMap
        )
        // True only means the load was started; its outcome arrives later through onSAEvent.
        return true
    }

    override fun showInternal(): Boolean {
        // Returns false when no placement was stored or the SDK has no ad ready for it.
        placementId?.let {
            if (SAInterstitialAd.hasAdAvailable(it)) {
                SAInterstitialAd.play(placementId!!, activity)
                // The pause notification is sent before the shown notification.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                return true
            }
        }

        return false
    }

    override fun unloadInternal() {
        // Only an instance that passed the guard and stored a placement releases the flag, so
        // unloading an instance the guard rejected leaves the loaded instance's flag set.
        if (placementId != null) {
            fullscreenInUse = false
        }
        placementId = null
    }
}
