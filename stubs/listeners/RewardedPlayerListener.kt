// Stand-in for the RTB SDK's rewarded activity listeners (listeners), which are not in this build: they turn what the
// player (ad.ActivityHolder) and its video view report into the rewarded broadcasts to the ad object.
package listeners

import ad.ActivityHolder
import ad.delivery.TrackingFirer
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.rewarded.RewardedAction
import com.melnoto.sdk.internal.vast.rewarded.activity.VastRewardedActivity

class RewardedPlayerListener(private val activity: VastRewardedActivity) {
    /** The video started (its OPEN goes with the start tracker, ProgressEventTask). */
    fun onStart() {
        activity.eventSender?.send(RewardedAction.VIDEO_START)
    }

    /** The video played to its end: the reward, and the player's end state, where the close button closes it. */
    fun onFinish() {
        activity.destroyed = true
        activity.eventSender?.send(RewardedAction.VIDEO_FINISH)
    }

    fun onError(progress: Int) {
        activity.eventSender?.send(RewardedAction.ERROR)
        activity.eventSender?.sendWithExtras(RewardedAction.VIDEO_ERROR, Bundle().apply { putInt("rtbsdk_video_progress", progress) })
        activity.finished = true
        activity.finish()
    }
}

class RewardedViewListener(private val activity: VastRewardedActivity) {
    /** A tap on the video: the click, its trackers, and the ad's link. */
    fun onClick(holder: ActivityHolder) {
        val info = holder.session?.adInfo ?: return
        activity.eventSender?.send(RewardedAction.CLICK)
        info.clickTrackers.forEach { TrackingFirer.fireUrl(activity, it, holder.player?.trackingData, true) }
        val url = info.clickThrough ?: return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (ignored: ActivityNotFoundException) {
        }
    }
}
