/*
 * Sends rewarded-ad events from the activity as intents through the shared BroadcastBridge. Each
 * intent carries broadcastId, so only the RewardedEventReceiver created with the same id acts on
 * it.
 */
package app.rewarded

import android.content.Intent
import android.os.Bundle
import com.melnoto.sdk.rewarded.RewardedActivityBase
import z6.BroadcastBridge

class RewardedEventSender(context: RewardedActivityBase, val broadcastId: Long) {
    /**
     * This is the same locked lazy creation as in RewardedEventReceiver, so both classes use one
     * bridge instance per process.
     */
    val broadcastManager: BroadcastBridge? = synchronized(BroadcastBridge.lock) {
        if (BroadcastBridge.instance == null) {
            BroadcastBridge.instance = BroadcastBridge(context.applicationContext)
        }
        BroadcastBridge.instance
    }

    fun send(action: RewardedAction) {
        val intent = Intent(action.actionName)
        intent.putExtra("rtbsdk_rewarded_broadcastId", broadcastId)

        broadcastManager!!.sendIntent(intent)
    }

    fun sendWithExtras(action: RewardedAction, extras: Bundle) {
        val intent = Intent(action.actionName)
        intent.putExtra("rtbsdk_rewarded_broadcastId", broadcastId)

        // An empty bundle adds nothing, so the receiver falls back to its defaults, such as -1 for
        // video progress.
        if (!extras.isEmpty) {
            intent.putExtras(extras)
        }

        broadcastManager!!.sendIntent(intent)
    }
}
