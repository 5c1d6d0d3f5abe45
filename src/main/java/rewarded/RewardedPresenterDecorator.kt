/*
 * Becomes the presenter's delegate at construction, relays video events to its own delegate, and
 * starts VastRewardedActivity. Before launching, it requires that neither it nor the presenter is
 * destroyed. It then registers the presenter's receiver with the local broadcast manager if
 * needed, and passes the receiver's broadcast id to the activity as an extra. Skip events are
 * forwarded at most once.
 */
package rewarded

import android.content.Context
import android.content.Intent
import android.util.Log
import com.melnoto.sdk.internal.vast.rewarded.activity.VastRewardedActivity
import com.safedk.android.utils.Logger
import logging.LogTag
import app.rewarded.RewardedAdListener2
import util.AdConstants
import util.BroadcastReceiverEntry
import util.ContentLoader
import video.VideoEventListener

internal class RewardedPresenterDecorator(
    val presenter: RewardedPresenter?,
    val primaryTrackingDelegate: ContentLoader?,
    val customEndCardTrackingDelegate: ContentLoader,
    val adListener: RewardedAdListener2
) : VideoEventListener {
    
    companion object {
        private fun getTag() = "RewardedPresenterDecorator"

        @JvmStatic
        fun startActivityLogged(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
    
    val eventTracker = LogTag { getTag() }
    var delegate: VideoEventListener? = null
    var isDestroyed = false
    var isAttached = false
    var isPrepared = false
    var isRendered = false
    var isPaused = false
    var isMuted = false
    var isVisible = false
    var isReady = false
    var isSkipped = false
    
    init {
        // presenter!! throws when it is null; the assignment replaces any delegate the presenter
        // already had.
        presenter!!.delegate = this
    }
    
    fun launchRewardedActivity() {
        if (isDestroyed) {
            Log.e(AdConstants.TAG, "RewardedPresenterDecorator is destroyed")
        } else if (presenter!!.isDestroyed) {
            Log.e(AdConstants.TAG, "VastRewardedPresenter is destroyed")
        } else {
            // With no receiver, the method returns silently, without logging.
            val receiver = presenter.broadcastRegistration ?: return
            if (!receiver.isRegistered) {
                // Register the receiver with the local broadcast manager for every action of its filter
                val broadcastManager = receiver.broadcastManager!!
                val filter = receiver.intentFilter
                // Both maps are updated under the lock on receivers. For example, a filter with
                // two actions adds one entry to the receiver's list and the same entry to each of
                // the two action lists.
                synchronized(broadcastManager.receivers) {
                    val entry = BroadcastReceiverEntry(filter, receiver)
                    var entries = broadcastManager.receivers[receiver]
                    if (entries == null) {
                        entries = ArrayList(1)
                        broadcastManager.receivers[receiver] = entries
                    }
                    entries.add(entry)
                    for (i in 0 until filter.countActions()) {
                        val action = filter.getAction(i)
                        var actionEntries = broadcastManager.actions[action]
                        if (actionEntries == null) {
                            actionEntries = ArrayList(1)
                            broadcastManager.actions[action] = actionEntries
                        }
                        actionEntries.add(entry)
                    }
                }
            }
            val intent = Intent(presenter.context, VastRewardedActivity::class.java)
            intent.putExtra("extra_pn_broadcast_id", presenter.broadcastRegistration!!.broadcastId)
            // NEW_TASK is required when startActivity is called with a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Throws if the presenter has no context.
            val context = presenter.context!!
            startActivityLogged(context, intent)
        }
    }
    
    override fun onVideoDismissed(reason: Int) {
        delegate?.onVideoDismissed(reason)
    }
    
    override fun onVideoFinished() {
        delegate?.onVideoFinished()
    }
    
    override fun onVideoSkipped() {
        // isSkipped is set only when a delegate exists, so a skip that arrives with no delegate
        // can still be delivered later; once destroyed, skips are dropped.
        if (!isDestroyed && !isSkipped) {
            delegate?.let {
                isSkipped = true
                it.onVideoSkipped()
            }
        }
    }
    
    override fun onVideoStarted() {
        delegate?.onVideoStarted()
    }
}
