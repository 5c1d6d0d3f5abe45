// Stand-in for the Smart AdServer SDK's rewarded video manager (com.smartadserver.android.library.rewarded), which is
// not in this build: h() loads an ad for the placement (or a won bid), and the answer is the one Smart gives when it has
// no ad for the app, onRewardedVideoAdFailedToLoad, on the main thread. j() sets the listener, e() is the state, k()
// shows a ready ad and i() resets the manager (that SDK's obfuscated names).
package com.smartadserver.android.library.rewarded

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASReward
import h6.d_2

class SASRewardedVideoManager(private val activity: Activity, private val placement: h6.b_2) {
    interface RewardedVideoListener {
        fun onRewardedVideoAdLoaded(rewardedVideoManager: SASRewardedVideoManager, sasAdElement: SASAdElement)
        fun onRewardedVideoAdFailedToLoad(rewardedVideoManager: SASRewardedVideoManager, e: Exception)
        fun onRewardedVideoAdShown(rewardedVideoManager: SASRewardedVideoManager)
        fun onRewardedVideoAdFailedToShow(rewardedVideoManager: SASRewardedVideoManager, e: Exception)
        fun onRewardedVideoAdClosed(rewardedVideoManager: SASRewardedVideoManager)
        fun onRewardReceived(rewardedVideoManager: SASRewardedVideoManager, reward: SASReward)
        fun onRewardedVideoAdClicked(rewardedVideoManager: SASRewardedVideoManager)
        fun onRewardedVideoEvent(rewardedVideoManager: SASRewardedVideoManager, position: Int)
        fun onRewardedVideoEndCardDisplayed(rewardedVideoManager: SASRewardedVideoManager, endCard: ViewGroup)
    }

    constructor(activity: Activity, response: SASBiddingAdResponse) : this(activity, response.placement)

    private val handler = Handler(Looper.getMainLooper())
    private var listener: RewardedVideoListener? = null
    private var state = d_2.NOT_AVAILABLE

    fun j(listener: RewardedVideoListener?) {
        this.listener = listener
    }

    fun h() {
        state = d_2.LOADING
        handler.post {
            if (state != d_2.LOADING) return@post
            state = d_2.NOT_AVAILABLE
            listener?.onRewardedVideoAdFailedToLoad(this, Exception("No ad to deliver for site ${placement.siteId}, page ${placement.pageId}"))
        }
    }

    fun e() = state

    fun k() {
        if (state != d_2.READY) listener?.onRewardedVideoAdFailedToShow(this, Exception("No ad ready"))
    }

    fun i() {
        state = d_2.NOT_AVAILABLE
        listener = null
    }
}
