/*
 * Groups six banner event handlers under the class name, each taking a LevelPlay banner listener
 * and ad info, plus an error for load failures. Every body is empty, so the listener passed in is
 * never called and no event is forwarded.
 */
package ads.melvelix

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

// No-op implementations of the banner listener callbacks
abstract class MelveLixBannerCallbacks {
    companion object {
        fun onAdLoaded(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
        }

        fun onAdDisplayed(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
        }

        fun onAdLoadFailed(
            listener: LevelPlayBannerAdViewListener,
            adInfo: LevelPlayAdInfo,
            error: LevelPlayAdError
        ) {
        }

        fun onAdClicked(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
        }

        fun onAdExpanded(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
        }

        fun onAdCollapsed(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
        }
    }
}
