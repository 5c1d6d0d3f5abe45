/*
 * Runs a Mintegral fullscreen ad through the FullscreenAd base class, using either a splash
 * handler or a new-interstitial handler. loadInternal picks the splash handler when the config
 * marks the ad as app-open and the interstitial handler otherwise. The listeners turn Mintegral
 * callbacks into the base class's notify calls. showInternal shows whichever handler is ready,
 * pause and resume reach only the splash handler, and unloadInternal drops both handlers.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.MintegralHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class MintegralFullscreen : FullscreenAd() {

    /**
     * Each load creates one of these two; showInternal and getAdditionalInfo check the
     * interstitial handler first.
     */
    private var mbNewInterstitialHandler: MBNewInterstitialHandler? = null
    private var mbSplashHandler: MBSplashHandler? = null

    private fun createNewInterstitialListener(): NewInterstitialListener {
        return object : NewInterstitialListener {
            override fun onAdClicked(unitId: MBridgeIds?) {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdShow(unitId: MBridgeIds?) {
                // Pause is signalled before shown; the splash show listener uses the same order.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            /**
             * Signals loaded on campaign success; onResourceLoadSuccess below does nothing.
             */
            override fun onLoadCampaignSuccess(unitId: MBridgeIds?) {
                notifyListenerThatAdWasLoaded()
            }

            /**
             * A show failure is reported through the load-failure notification, passing a reason
             * that may be null.
             */
            override fun onShowFail(unitId: MBridgeIds?, reason: String?) {
                notifyListenerThatAdFailedToLoad(reason)
            }

            // not-used callbacks

            override fun onResourceLoadSuccess(unitId: MBridgeIds?) { /*no-op*/
            }

            override fun onResourceLoadFail(unitId: MBridgeIds?, reason: String?) { /*no-op*/
            }

            override fun onEndcardShow(unitId: MBridgeIds?) { /*no-op*/
            }

            override fun onVideoComplete(unitId: MBridgeIds?) { /*no-op*/
            }

            override fun onAdClose(unitId: MBridgeIds?, rewardInfo: RewardInfo?) { /*no-op*/
            }

            override fun onAdCloseWithNIReward(unitId: MBridgeIds?, rewardInfo: RewardInfo?) { /*no-op*/
            }
        }
    }

    private fun createSplashLoadListener(): MBSplashLoadListener {
        return object : MBSplashLoadListener {
            /**
             * Any load type counts as success; the type value is ignored.
             */
            override fun onLoadSuccessed(unitId: MBridgeIds?, type: Int) {
                notifyListenerThatAdWasLoaded()
            }

            override fun isSupportZoomOut(unitId: MBridgeIds?, supported: Boolean) { /*no-op*/
            }

            override fun onLoadFailed(unitId: MBridgeIds?, reason: String?, type: Int) {
                notifyListenerThatAdFailedToLoad(reason)
            }
        }
    }

    /**
     * Attached alongside the load listener; it carries show, dismiss and click events for the
     * splash ad.
     */
    private fun createSplshShowListener(): MBSplashShowListener {
        return object : MBSplashShowListener {
            override fun onShowSuccessed(unitId: MBridgeIds?) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onDismiss(unitId: MBridgeIds?, type: Int) {
                // Dismissal is reported only for splash ads; the interstitial listener's close
                // callbacks are empty.
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdClicked(unitId: MBridgeIds?) {
                notifyListenerThatAdWasClicked()
            }

            override fun onShowFailed(unitId: MBridgeIds?, reason: String?) {
                notifyListenerThatAdFailedToLoad(reason)
            }

            // not-used callbacks

            override fun onZoomOutPlayFinish(unitId: MBridgeIds?) { /*no-op*/
            }

            override fun onZoomOutPlayStart(unitId: MBridgeIds?) { /*no-op*/
            }

            override fun onAdTick(unitId: MBridgeIds?, millisUntilFinished: Long) { /*no-op*/
            }

        }
    }

    /**
     * Returns true as soon as a ready handler is told to show, not when the ad appears; it returns
     * false before any load callback made a handler ready.
     */
    override fun showInternal(): Boolean {
        return if (mbNewInterstitialHandler != null && mbNewInterstitialHandler?.isReady == true) {
            mbNewInterstitialHandler?.show()
            true
        } else if (mbSplashHandler != null && mbSplashHandler?.isReady == true) {
            // The splash handler takes the base class activity; the interstitial handler received
            // its activity when it was built.
            mbSplashHandler?.show(activity)
            true
        } else {
            false
        }
    }

    /**
     * Returns true when a load has started; success or failure arrives later through the
     * listeners. A helper error notifies failure at once and returns false.
     */
    override fun loadInternal(
        activity: Activity,
        adId: String,
        waterfallId: String,
        extraInfo: String?
    ): Boolean {
        // Uses the application of the base class activity, not the parameter, and expects
        // placementId and unitId from adId.
        when (val result = MintegralHelper.initAndExtractMintegralValues(this.activity.application, adId)) {
            is ActionResult.Success -> {
                // The choice comes from config.extraInfo; the extraInfo parameter is not read.
                if (MintegralHelper.isAppOpen(config.extraInfo)) {
                    mbSplashHandler =
                        MBSplashHandler(result.value.placementId, result.value.unitId).apply {
                            setSplashLoadListener(
                                createSplashLoadListener()
                            )
                        }
                    // Both splash listeners are attached before preLoad starts.
                    mbSplashHandler?.setSplashShowListener(createSplshShowListener())
                    mbSplashHandler?.preLoad()
                } else {
                    mbNewInterstitialHandler =
                        MBNewInterstitialHandler(activity, result.value.placementId, result.value.unitId).apply {
                            // The mute setting is fixed when the handler is created.
                            playVideoMute(if (isMuteVideoAds) 1 else 2)
                        }
                    mbNewInterstitialHandler?.setInterstitialVideoListener(
                        createNewInterstitialListener()
                    )
                    mbNewInterstitialHandler?.load()
                }
                return true
            }
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
        }
    }

    override fun unloadInternal() {
        mbNewInterstitialHandler = null
        // Only the splash handler gets onDestroy; the interstitial reference is simply dropped.
        mbSplashHandler?.onDestroy()
        mbSplashHandler = null
    }

    /**
     * Builds "creativeId:" plus the value from the existing handler, checking the interstitial
     * first; returns null before a load or after unload.
     */
    override fun getAdditionalInfo(): String? {
        return when {
            mbNewInterstitialHandler != null -> "creativeId:${mbNewInterstitialHandler!!.creativeIdWithUnitId}"
            mbSplashHandler != null -> "creativeId:${mbSplashHandler!!.creativeIdWithUnitId}"
            else -> null
        }
    }

    /**
     * Calls the base class first, then forwards to the splash handler; the interstitial handler
     * gets no lifecycle calls.
     */
    override fun resume(activity: Activity) {
        super.resume(activity)
        mbSplashHandler?.onResume()
    }

    override fun pause() {
        super.pause()
        mbSplashHandler?.onPause()
    }
}
