// Stand-in for the RTB SDK's rewarded ad controller (rewarded.RewardedAdController), which is not in this build: it
// holds the loaded presenter chain (its decorator), whether the ad is ready and since when (ads expire), and hands the
// chain's events to the ad's listener and video events to its videoEventListener.
package rewarded

import ad.error.AdException
import android.content.Context
import app.rewarded.RewardedAdListener
import app.rewarded.RewardedAdListener2
import logging.LogTag
import video.VideoEventListener

class RewardedAdController(val context: Context, override val listener: RewardedAdListener) : RewardedAdListener2, VideoEventListener {
    val logger = LogTag { "RewardedAdController" }
    internal var decorator: RewardedPresenterDecorator? = null
    var videoEventListener: VideoEventListener? = null

    /** When the ad became ready, -1 while it is not. */
    var loadedAt: Long = -1L

    override var isReady: Boolean = false
        set(value) {
            field = value
            loadedAt = if (value) System.currentTimeMillis() else -1L
        }

    override val ad: Any?
        get() = decorator

    override fun onError(error: AdException) = notifyError(error)

    fun notifyError(error: AdException) {
        isReady = false
        listener.onRewardedLoadFailed(error)
    }

    override fun onVideoStarted() {
        videoEventListener?.onVideoStarted()
    }

    override fun onVideoSkipped() {
        videoEventListener?.onVideoSkipped()
    }

    override fun onVideoFinished() {
        videoEventListener?.onVideoFinished()
    }

    override fun onVideoDismissed(reason: Int) {
        videoEventListener?.onVideoDismissed(reason)
    }
}
