/*
 * Base for rewarded fullscreen ads that holds optional server-side verification info, readable by
 * subclasses but writable only through the internal setter.
 */
package com.taltator.addapptr.internal.ad

import androidx.annotation.RestrictTo

import com.taltator.addapptr.RewardedAdSSVInfo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
abstract class RewardedVideoAd : FullscreenAd() {
    protected var info: RewardedAdSSVInfo? = null
        private set

    internal open fun setRewardedAdSSVInfo(info: RewardedAdSSVInfo?) {
        this.info = info
    }

    companion object {
        const val REWARDED_VIDEO_TAG = "RewardedVideo"
    }
}
