// Stand-in for LevelPlay's interstitial listener: every callback is optional, its default body is the bundled no-op
// helper.
package com.unity3d.mediation.interstitial

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import melvelix.bridge.InterstitialEventNotifier

interface LevelPlayInterstitialAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo) = InterstitialEventNotifier.notifyAdLoaded(this, adInfo)

    fun onAdShown(adInfo: LevelPlayAdInfo) = InterstitialEventNotifier.notifyAdShown(this, adInfo)

    fun onAdShowFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) = InterstitialEventNotifier.notifyAdShowFailed(this, error, adInfo)

    fun onAdClicked(adInfo: LevelPlayAdInfo) = InterstitialEventNotifier.notifyAdClicked(this, adInfo)
}
