/*
 * Groups static entry points for rewarded-ad show, click, show-failure and close callbacks. Each
 * takes a nullable LevelPlay listener and the ad info, plus an error for show failures.
 * `@JvmStatic` lets Java callers invoke them as static methods.
 */
package zenmerix

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

// Default handlers for rewarded ad callbacks; they do nothing.
object RewardedAdEvents {
    @JvmStatic
    fun onAdShowed(listener: LevelPlayRewardedAdListener?, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdClicked(listener: LevelPlayRewardedAdListener?, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdShowFailed(listener: LevelPlayRewardedAdListener?, error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdClosed(listener: LevelPlayRewardedAdListener?, adInfo: LevelPlayAdInfo) {
    }
}
