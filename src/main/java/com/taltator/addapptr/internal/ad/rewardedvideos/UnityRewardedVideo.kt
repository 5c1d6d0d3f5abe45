/*
 * Adapts the Unity Ads static API, which keys ads by placement name, to the `RewardedVideoAd` base
 * class. Load resolves a placement through `UnityHelper`, registers it as in use, and calls
 * `UnityAds.load` with a load listener. Show passes a fresh show listener whose callbacks act only
 * on this instance's placement. A flag keeps the base class from clearing the interaction listener
 * between show start and completion, so the reward can still be delivered. Unload releases the
 * placement claim only when this instance holds it.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.UnityHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class UnityRewardedVideo : RewardedVideoAd() {
    /**
     * Holds the value returned by `addPlacementIdInUse`; `unloadInternal` releases the placement
     * only when it is true.
     */
    private var usedPlacementId = false
    private var placementId: String? = null
    /**
     * True from show start until show completion for this placement; read by
     * `shouldClearInteractionListener`.
     */
    private var waitingForRewardCallback = false

    private fun createIUnityAdsLoadListener(): IUnityAdsLoadListener {
        return object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onUnityAdsFailedToLoad(
                    placementId: String?,
                    unityAdsLoadError: UnityAds.UnityAdsLoadError?,
                    message: String?
            ) {
                // Both values are joined with a comma; a null value appears as "null".
                notifyListenerThatAdFailedToLoad("$unityAdsLoadError, $message")
            }
        }
    }

    private fun createIUnityAdsShowListener(): IUnityAdsShowListener {
        return object : IUnityAdsShowListener {
            /**
             * Show failures send no notification.
             */
            override fun onUnityAdsShowFailure(
                    placementName: String,
                    unityAdsShowError: UnityAds.UnityAdsShowError,
                    message: String
            ) {
            }

            override fun onUnityAdsShowStart(placementName: String) {
                // Callbacks for other placements are ignored, since the listener receives every
                // placement name.
                if (this@UnityRewardedVideo.placementId == placementName) {
                    notifyListenerPauseForAd()
                    notifyListenerThatAdIsShown()
                    waitingForRewardCallback = true
                }
            }

            override fun onUnityAdsShowClick(placementName: String) {
                if (this@UnityRewardedVideo.placementId == placementName) {
                    notifyListenerThatAdWasClicked()
                }
            }

            override fun onUnityAdsShowComplete(
                    placementName: String,
                    unityAdsShowCompletionState: UnityAds.UnityAdsShowCompletionState
            ) {
                if (this@UnityRewardedVideo.placementId == placementName) {
                    // The reward goes only to `COMPLETED`; any other completion state still ends
                    // the wait and clears the listener.
                    if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                        notifyListenerThatUserEarnedIncentive(null)
                    }

                    // The interaction listener was kept until now to deliver the reward
                    waitingForRewardCallback = false

                    // Clearing is posted to `handler` and runs after this callback returns, not
                    // inside it.
                    handler.post { interactionListener = null }
                }
            }
        }
    }

    /**
     * The base class may clear the interaction listener only while no rewarded show is in
     * progress.
     */
    override fun shouldClearInteractionListener(): Boolean  = !waitingForRewardCallback

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, segmentId: String?): Boolean {
        when (val result = UnityHelper.initAndExtractPlacementId(adId, activity)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> {
                this.placementId = result.value
                // A successful helper result can still carry a null placement; it is reported as a
                // load failure.
                if (this.placementId == null) {
                    notifyListenerThatAdFailedToLoad("Unity Ads default placement is not initialized")
                    return false
                }
                // Non-null here because of the check just above.
                placementId!!.let {
                    when (val addUseResult = UnityHelper.addPlacementIdInUse(it)) {
                        is ActionResult.Error -> {
                            notifyListenerThatAdFailedToLoad(addUseResult.message)
                            return false
                        }
                        is ActionResult.Success -> {
                            usedPlacementId = addUseResult.value
                            // Load outcomes arrive through a new load listener created for this
                            // call.
                            UnityAds.load(this.placementId, createIUnityAdsLoadListener())
                            return true
                        }
                    }
                }
            }
        }
    }

    override fun showInternal(): Boolean {
        // Always returns true, even with a null `placementId`; a new show listener is created for
        // each call.
        UnityAds.show(activity, placementId, createIUnityAdsShowListener())
        return true
    }

    override fun unloadInternal() {
        // Releases the claim at most once per successful load. `placementId` itself is kept after
        // unload.
        if (usedPlacementId) {
            UnityHelper.removePlacementIdInUse(placementId!!)
            usedPlacementId = false
        }
    }
}
