/*
 * Wraps a Huawei Ads rewarded video. loadInternal initializes HwAds, applies mute and request
 * options, and starts a RewardAd load whose listener reports either success or an error code.
 * showInternal attaches a status listener that reports opening and rewards, and pause, resume and
 * unloadInternal forward to the same RewardAd.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import androidx.annotation.RestrictTo

import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.reward.Reward
import com.huawei.hms.ads.reward.RewardAd
import com.huawei.hms.ads.reward.RewardAdLoadListener
import com.huawei.hms.ads.reward.RewardAdStatusListener
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.HuaweiHelper

@RestrictTo
internal class HuaweiRewardedVideo : RewardedVideoAd() {
    private var rewardAd: RewardAd? = null

    private fun createRewardAdLoadListener(): RewardAdLoadListener {
        return object : RewardAdLoadListener() {
            override fun onRewardedLoaded() {
                super.onRewardedLoaded()
                notifyListenerThatAdWasLoaded()
            }

            override fun onRewardAdFailedToLoad(i: Int) {
                // Only the numeric code reaches the message; for example, code 3 gives "error code
                // 3".
                notifyListenerThatAdFailedToLoad("error code $i")
                super.onRewardAdFailedToLoad(i)
            }
        }
    }

    private fun createRewardAdStatusListener(): RewardAdStatusListener {
        return object : RewardAdStatusListener() {
            override fun onRewardAdOpened() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                super.onRewardAdOpened()
            }

            override fun onRewarded(reward: Reward) {
                notifyListenerThatUserEarnedIncentive(
                    AATKitReward(reward.name, reward.amount.toString()),
                )
                super.onRewarded(reward)
            }
        }
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        // The SDK is initialized on every load, before the RewardAd is created.
        HwAds.init(activity)
        HwAds.setVideoMuted(isMuteVideoAds)
        HuaweiHelper.setRequestOptions(config.network)
        val adParam = AdParam.Builder().build()

        // A new RewardAd is built from adId for each load.
        rewardAd = RewardAd(activity, adId)
        rewardAd?.loadAd(adParam, createRewardAdLoadListener())
        return true
    }

    public override fun showInternal(): Boolean {
        return rewardAd?.let {
            // Returns false while the load is still pending or has failed; the status listener is
            // attached only when the ad is actually shown.
            if (it.isLoaded) {
                it.show(activity, createRewardAdStatusListener())
                true
            } else {
                false
            }
        } ?: false
    }

    override fun pause() {
        rewardAd?.pause()
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        rewardAd?.resume()
    }

    public override fun unloadInternal() {
        // Destroyed before the reference is dropped, so later pause, resume and show calls do
        // nothing through the safe calls.
        rewardAd?.destroy()
        rewardAd = null
    }
}
