// Stand-in for LevelPlay's rewarded listener: every callback is optional, its default body is the bundled no-op helper.
package com.unity3d.mediation.rewarded

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import zenmerix.RewardedAdEvents

interface LevelPlayRewardedAdListener {
    fun onAdShowed(adInfo: LevelPlayAdInfo) = RewardedAdEvents.onAdShowed(this, adInfo)

    fun onAdShowFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) = RewardedAdEvents.onAdShowFailed(this, error, adInfo)

    fun onAdClicked(adInfo: LevelPlayAdInfo) = RewardedAdEvents.onAdClicked(this, adInfo)

    fun onAdClosed(adInfo: LevelPlayAdInfo) = RewardedAdEvents.onAdClosed(this, adInfo)
}
