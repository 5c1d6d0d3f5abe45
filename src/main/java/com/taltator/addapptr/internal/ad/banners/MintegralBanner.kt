/*
 * Loads a fixed-size banner through MBBannerView as a BannerAd. loadInternal first resolves
 * placement and unit ids through MintegralHelper, maps the requested BannerSize to a size type,
 * then creates, configures and loads the view. The listener from createBannerAdListener turns
 * load, failure and click callbacks into BannerAd notifications. pause and resume are passed to
 * the view after the base class handles them, and unloadInternal releases the view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View

import androidx.annotation.RestrictTo

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.MintegralHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class MintegralBanner : BannerAd() {

    /**
     * This is set only after the helper succeeds and the size is supported. It is null before
     * loading and after unloadInternal.
     */
    private var mbBannerView: MBBannerView? = null

    /**
     * Gives "creativeId:null" when no view exists.
     */
    override fun getAdditionalInfo(): String {
        return "creativeId:${mbBannerView?.creativeIdWithUnitId}"
    }

    override val bannerView: View?
        get() = mbBannerView

    /**
     * Returns true once the load has started; the real outcome is reported later through the
     * listener. Returns false, after notifying a failure, when the helper returns an error or the
     * size is unsupported.
     */
    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, position: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, extraInfo: String?): Boolean {
        when (val mintegralResult = MintegralHelper.initAndExtractMintegralValues(this.activity.application, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(mintegralResult.message)
                return false
            }
            is ActionResult.Success -> {
                // Mintegral banner type ids: 4 for 320x50, 1 for 320x100, 2 for 300x250
                val mbSize = when (size) {
                    BannerSize.Banner320x53, BannerSize.Banner320x50 -> {
                        // 320x53 uses the same type id as 320x50.
                        com.mbridge.msdk.out.BannerSize(4, 0, 0)
                    }
                    BannerSize.Banner320x100 -> {
                        com.mbridge.msdk.out.BannerSize(1, 0, 0)
                    }
                    BannerSize.Banner300x250 -> {
                        com.mbridge.msdk.out.BannerSize(2, 0, 0)
                    }
                    else -> {
                        // Any other size, for example 728x90, fails here before any view is
                        // created.
                        notifyListenerThatAdFailedToLoad("unsupported size")
                        return false
                    }
                }

                mbBannerView = MBBannerView(activity).also {
                    it.init(
                        mbSize,
                        mintegralResult.value.placementId,
                        mintegralResult.value.unitId
                    )
                    it.setRefreshTime(0)
                    // The listener is attached before load() is called, so the load result is
                    // delivered to it.
                    it.setBannerAdListener(createBannerAdListener())
                    it.load()
                }
                return true
            }
        }
    }

    /**
     * The base class pause runs first, then the view's onPause; resume uses the same order.
     */
    override fun pause() {
        super.pause()
        mbBannerView?.onPause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        mbBannerView?.onResume()
    }

    /**
     * The view is released before the reference is dropped. A second call does nothing, because
     * the view is then null.
     */
    override fun unloadInternal() {
        mbBannerView?.release()
        mbBannerView = null
    }

    private fun createBannerAdListener(): BannerAdListener {
        return object : BannerAdListener {
            override fun onLoadSuccessed(ids: MBridgeIds?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onLoadFailed(ids: MBridgeIds?, errorMessage: String?) {
                notifyListenerThatAdFailedToLoad(errorMessage)
            }

            /**
             * Impression, leave-app, full-screen and close callbacks are ignored, and nothing is
             * notified for them.
             */
            override fun onLogImpression(ids: MBridgeIds?) {

            }

            override fun onClick(ids: MBridgeIds?) {
                // A click notifies a pause for the ad before the click itself.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onLeaveApp(ids: MBridgeIds?) {

            }

            override fun showFullScreen(ids: MBridgeIds?) {
            }

            override fun closeFullScreen(ids: MBridgeIds?) {
            }

            override fun onCloseBanner(ids: MBridgeIds?) {
            }
        }
    }
}
