/*
 * Adapts ironSource demand-only rewarded videos to the RewardedVideoAd base. A companion map binds
 * each ironSource instance id to the one ad object that holds it. A single listener, registered
 * when the companion is first initialized, uses that map to route every ironSource callback to its
 * owner. A load claims the id through Loader.loadRV. Either unloadInternal or the close callback
 * releases it, and only then can another ad load the same id.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log

import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.IronSourceHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

class IronSourceRewardedVideo : RewardedVideoAd() {
    /**
     * Set only after Loader.loadRV accepts the id and cleared by unloadInternal, so it names the
     * instance this ad currently owns in the shared map.
     */
    private var instanceId: String? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, extra: String?): Boolean {
        // An error from the helper is reported to the listener and returns false before the shared
        // map is touched.
        return when (val parseResult = IronSourceHelper.initAndExtractInstanceId(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(parseResult.message)
                false
            }
            is ActionResult.Success -> {
                val instanceId = parseResult.value
                IronSourceHelper.setupTargeting(targetingInformation, info)
                // The field is written only when loadRV returns true. A rejected duplicate
                // therefore leaves this ad without the id, and unloading it cannot release the
                // entry held by the other ad.
                Loader.loadRV(activity, instanceId, this).also { if (it) this.instanceId = instanceId }
            }
        }
    }

    override fun showInternal(): Boolean {
        // Checks availability for the id claimed at load; returning false tells the caller nothing
        // was shown.
        return if (IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
            IronSource.showISDemandOnlyRewardedVideo(instanceId)
            true
        } else {
            false
        }
    }

    override fun unloadInternal() {
        // Removing the map entry frees the instance id for the next ad and stops callbacks for it
        // from reaching this object.
        instanceId?.let { Loader.unload(it)}
        instanceId = null
    }

    companion object {
        // ironSource instance ids mapped to the ad currently using them
        private val usedInstances = mutableMapOf<String, IronSourceRewardedVideo>()

        /**
         * One listener serves every instance. Each callback looks up the owning ad by instance id
         * and does nothing when no ad holds that id.
         */
        private val ironSourceListener = object : ISDemandOnlyRewardedVideoListener {
            override fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?) {
                usedInstances[instanceId]?.notifyListenerThatAdFailedToLoad(error?.errorMessage)
            }

            override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
                usedInstances[instanceId]?.notifyListenerThatAdWasLoaded()
            }

            override fun onRewardedVideoAdOpened(instanceId: String?) {
                usedInstances[instanceId]?.notifyListenerPauseForAd()
                // Pause is sent before shown, the same order the other adapters use when an ad
                // opens.
                usedInstances[instanceId]?.notifyListenerThatAdIsShown()
            }

            override fun onRewardedVideoAdClosed(instanceId: String?) {
                // A close releases the instance id through the ad's own unload, so later callbacks
                // for this id find no owner.
                usedInstances[instanceId]?.unloadInternal()
            }

            override fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(Log.ERROR, Logger.formatMessage("IronSourceRewardedVideo", "Failed to show ad for instanceId: $instanceId, error: $error"))
                }
                // A show failure is logged and then reported as a dismissal, not as a load
                // failure.
                usedInstances[instanceId]?.fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onRewardedVideoAdRewarded(instanceId: String?) {
                usedInstances[instanceId]?.notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onRewardedVideoAdClicked(instanceId: String?) {
                usedInstances[instanceId]?.notifyListenerThatAdWasClicked()
            }
        }

        init {
            // Runs once, when the companion object is first initialized, before any ad can load.
            IronSource.setISDemandOnlyRewardedVideoListener(ironSourceListener)
        }
    }

    private object Loader {

        fun loadRV(activity: Activity, instanceId: String, ironSourceRewardedVideo: IronSourceRewardedVideo): Boolean {
            // An id already in the map is rejected, whoever holds it. The caller's instanceId
            // field then stays unset.
            if (usedInstances[instanceId] != null) {
                ironSourceRewardedVideo.notifyListenerThatAdFailedToLoad("ironSource RV ad already in use for instanceId: $instanceId")
                return false
            }

            // The id is claimed before the load request so that the shared listener can find this
            // ad when ironSource calls back.
            usedInstances[instanceId] = ironSourceRewardedVideo
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
                // If ironSource already has an ad ready for this instance, loaded is reported at
                // once and no new request is made.
                ironSourceRewardedVideo.notifyListenerThatAdWasLoaded()
            } else {
                IronSource.loadISDemandOnlyRewardedVideo(activity, instanceId)
            }

            return true
        }

        fun unload(instanceId: String) {
            usedInstances.remove(instanceId)
        }
    }
}
