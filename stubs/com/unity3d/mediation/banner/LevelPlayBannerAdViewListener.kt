// Stand-in for LevelPlay's banner listener: every callback is optional, its default body is the bundled no-op helper.
package com.unity3d.mediation.banner

import ads.melvelix.MelveLixBannerCallbacks
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo

interface LevelPlayBannerAdViewListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo) = MelveLixBannerCallbacks.onAdLoaded(this, adInfo)

    fun onAdLoadFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) = MelveLixBannerCallbacks.onAdLoadFailed(this, adInfo, error)

    fun onAdDisplayed(adInfo: LevelPlayAdInfo) = MelveLixBannerCallbacks.onAdDisplayed(this, adInfo)

    fun onAdClicked(adInfo: LevelPlayAdInfo) = MelveLixBannerCallbacks.onAdClicked(this, adInfo)

    fun onAdExpanded(adInfo: LevelPlayAdInfo) = MelveLixBannerCallbacks.onAdExpanded(this, adInfo)

    fun onAdCollapsed(adInfo: LevelPlayAdInfo) = MelveLixBannerCallbacks.onAdCollapsed(this, adInfo)
}
