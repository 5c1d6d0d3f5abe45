/*
 * Loads a banner through the ironSource demand-only API for one instance ID taken from the ad ID.
 * A companion set shared by all IronSourceBanner objects records which instance IDs are loaded, so
 * a second banner asking for an ID already in use fails instead of loading; unloadInternal
 * destroys the banner and frees the ID. The listener maps load, failure and click events onto the
 * base class notifications.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.IronSourceHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal class IronSourceBanner : BannerAd() {

    /**
     * Replaced on each load; unloadInternal destroys the banner by instance ID but leaves this
     * reference set.
     */
    override var bannerView: ISDemandOnlyBannerLayout? = null
    private var instanceId: String? = null

    private fun createListener(): ISDemandOnlyBannerListener {
        return object : ISDemandOnlyBannerListener {

            override fun onBannerAdLoaded(instanceId: String?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onBannerAdLoadFailed(instanceId: String?, error: IronSourceError?) {
                notifyListenerThatAdFailedToLoad(error?.errorMessage)
            }

            override fun onBannerAdShown(instanceId: String?) {
            }

            /**
             * A click also reports a pause for the ad, in that order.
             */
            override fun onBannerAdClicked(instanceId: String?) {
                notifyListenerThatAdWasClicked()
                notifyListenerPauseForAd()
            }

            override fun onBannerAdLeftApplication(instanceId: String?) {
            }
        }
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsiblePosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
        gpid: String?
    ): Boolean {

        // Initialisation and ID extraction failures end the load with the helper's message.
        val instanceId = when (val result =
            IronSourceHelper.initAndExtractInstanceId(activity, adId)) {
            is ActionResult.Success -> result.value
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
        }

        IronSourceHelper.setupTargeting(targetingInformation)

        // Runs after targeting was applied, and fails the load while another banner of this class
        // holds the same instance ID, until that one unloads.
        if (usedInstanceIds.contains(instanceId)) {
            notifyListenerThatAdFailedToLoad("ironSource banner ad already in use for instanceId: $instanceId")
            return false
        }

        // Both 320x50 variants map to BANNER and 300x250 to RECTANGLE; other sizes fail.
        val ironSize = when (size) {
            BannerSize.Banner320x50,
            BannerSize.Banner320x53 -> ISBannerSize.BANNER
            BannerSize.Banner300x250 -> ISBannerSize.RECTANGLE
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }

        IronSource.setUserId(null)
        bannerView = IronSource.createBannerForDemandOnly(activity, ironSize).apply {
            bannerDemandOnlyListener = createListener()
        }
        // The ID is stored and reserved before the load is requested, so a failing load still
        // holds it until unloadInternal.
        this.instanceId = instanceId
        usedInstanceIds.add(instanceId)
        IronSource.loadISDemandOnlyBanner(activity, bannerView, instanceId)

        return true
    }

    override fun unloadInternal() {
        instanceId?.let {
            IronSource.destroyISDemandOnlyBanner(it)
            usedInstanceIds.remove(it)
        }
        instanceId = null
    }

    private companion object {
        /**
         * Shared by every instance of this class; it is changed only in loadInternal and
         * unloadInternal.
         */
        val usedInstanceIds = mutableSetOf<String>()
    }
}
