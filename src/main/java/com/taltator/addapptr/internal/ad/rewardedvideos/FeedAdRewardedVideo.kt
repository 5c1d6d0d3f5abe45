/*
 * Loads and shows a FeedAd interstitial as a rewarded video in two stages. loadInternal starts a
 * request and keeps its handle in interstitialAd so it can be cancelled. The request listener
 * later delivers the presenter that showInternal needs. Playback events are then mapped onto the
 * click, reward and failure notifications.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import androidx.annotation.RestrictTo
import com.zalnenor.android.FeedAd
import com.zalnenor.android.FeedAdError
import com.zalnenor.android.InterstitialAd
import com.zalnenor.android.InterstitialAdPlaybackListener
import com.zalnenor.android.InterstitialAdPresenter
import com.zalnenor.android.InterstitialAdRequestListener
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.FeedAdHelper

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class FeedAdRewardedVideo : RewardedVideoAd() {

    private var interstitialAd: InterstitialAd? = null
    private var feedAdInterstitialAdPresenter: InterstitialAdPresenter? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, extra: String?): Boolean {

        // A null placement id, or a placement FeedAd refuses to request, fails the load
        // synchronously and returns false.
        val placementId = FeedAdHelper.initAndExtractPlacementId(activity.application, adId)
        if (placementId == null) {
            notifyListenerThatAdFailedToLoad("Failed to initialise FeedAd")
            return false
        }

        if (!FeedAd.canRequestAd(placementId)) {
            notifyListenerThatAdFailedToLoad("FeedAd fullscreen can't be requested")
            return false
        }

        interstitialAd = FeedAd.requestInterstitialAd(
            activity,
            placementId,
            createInterstitialAdRequestListener(),
            FeedAdHelper.createAdRequestOptions(targetingInformation, info)
        )
        return true
    }

    /**
     * Returns false until onAdLoaded has stored a presenter; the pause and shown notifications
     * follow the show call.
     */
    override fun showInternal(): Boolean {
        return feedAdInterstitialAdPresenter?.let {
            it.show(activity, createInterstitialAdPlaybackListener(), true)
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            true
        } ?: false
    }

    /**
     * Cancels any pending request and clears both references, so a later showInternal returns
     * false until a new load completes.
     */
    override fun unloadInternal() {
        interstitialAd?.cancel()
        interstitialAd = null
        feedAdInterstitialAdPresenter = null
    }

    private fun createInterstitialAdRequestListener(): InterstitialAdRequestListener {
        return object : InterstitialAdRequestListener {
            override fun onAdLoaded(interstitialAdPresenter: InterstitialAdPresenter) {
                feedAdInterstitialAdPresenter = interstitialAdPresenter
                notifyListenerThatAdWasLoaded()
            }

            override fun onError(feedAdError: FeedAdError) {
                notifyListenerThatAdFailedToLoad(feedAdError.errorMessage)
            }
        }
    }

    private fun createInterstitialAdPlaybackListener(): InterstitialAdPlaybackListener {
        return object : InterstitialAdPlaybackListener {
            override fun onCanceled() {
            }

            /**
             * Playback errors go through the same failure notification as load errors.
             */
            override fun onError(feedAdError: FeedAdError) {
                notifyListenerThatAdFailedToLoad(feedAdError.errorMessage)
            }

            override fun onPlacementComplete() {
                // Finishing the placement grants the reward without reward details.
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onOpened() {
                // Opening the ad is reported as a click; cancel and skip report nothing.
                notifyListenerThatAdWasClicked()
            }

            override fun onSkipped() {
            }
        }
    }
}
