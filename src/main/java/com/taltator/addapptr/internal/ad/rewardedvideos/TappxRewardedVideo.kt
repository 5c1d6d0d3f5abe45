/*
 * Wraps one Tappx SDK rewarded-video object per instance. `loadInternal` initializes the SDK
 * through `TappxHelper`, creates the object for `adId`, attaches a listener and requests an ad
 * built from the targeting information. The listener forwards loaded, failed, started, completed
 * and clicked events, and ignores playback failure and close. `showInternal` shows only a ready
 * ad, and `unloadInternal` destroys the object.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.TappxHelper
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxRewardedVideoListener

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class TappxRewardedVideo : RewardedVideoAd() {
    /**
     * Null before load and after unload; `showInternal` returns false while it is null.
     */
    var tappxRewardedVideo: com.tappx.sdk.android.TappxRewardedVideo? = null

    private fun createTappxRewardedVideoListener(): TappxRewardedVideoListener {
        return object : TappxRewardedVideoListener {
            override fun onRewardedVideoLoaded(tappxRewardedVideo: com.tappx.sdk.android.TappxRewardedVideo?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onRewardedVideoLoadFailed(tappxRewardedVideo: com.tappx.sdk.android.TappxRewardedVideo?, tappxAdError: TappxAdError?) {
                // A null error still yields a message, because Kotlin's `toString()` on null
                // returns "null".
                notifyListenerThatAdFailedToLoad(tappxAdError.toString())
            }

            override fun onRewardedVideoStart(tappxRewardedVideo: com.tappx.sdk.android.TappxRewardedVideo?) {
                // Pause and shown are reported when playback starts, not when `show()` is called.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onRewardedVideoPlaybackFailed(tappxRewardedVideo: com.tappx.sdk.android.TappxRewardedVideo?) {}

            override fun onRewardedVideoCompleted(tappxRewardedVideo: com.tappx.sdk.android.TappxRewardedVideo?) {
                notifyListenerThatUserEarnedIncentive(null)
            }
            override fun onRewardedVideoClosed(tappxRewardedVideo: com.tappx.sdk.android.TappxRewardedVideo?) {}

            override fun onRewardedVideoClicked(tappxRewardedVideo: com.tappx.sdk.android.TappxRewardedVideo?) {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, segmentId: String?): Boolean {
        TappxHelper.init(activity)
        // Each load builds a new SDK object and replaces the reference held here.
        tappxRewardedVideo = com.tappx.sdk.android.TappxRewardedVideo(activity, adId).apply {
            setListener(createTappxRewardedVideoListener())
        }
        tappxRewardedVideo?.loadAd(TappxHelper.createAdRequest(targetingInformation))
        // Always true; success or failure arrives later through the listener.
        return true
    }

    override fun showInternal(): Boolean {
        return tappxRewardedVideo?.let {
            if (it.isReady) {
                it.show()
                return true
            } else {
                return false
            }
        } ?: false
    }

    override fun unloadInternal() {
        // Destroyed and dropped, so a later `showInternal` returns false until the next load.
        tappxRewardedVideo?.destroy()
        tappxRewardedVideo = null
    }
}
