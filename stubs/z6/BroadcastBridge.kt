// Stand-in for the RTB SDK's local broadcast bus (z6.BroadcastBridge), which is not in this build: the in-app bus
// between VastRewardedActivity and the ad object. Its callers register receivers straight into its maps (receivers by
// receiver, and by action); sendIntent delivers an intent on the main thread to the live receivers of its action.
package z6

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import util.BroadcastReceiverEntry

class BroadcastBridge(private val context: Context) {
    val receivers = HashMap<BroadcastReceiver, ArrayList<BroadcastReceiverEntry>>()
    val actions = HashMap<String, ArrayList<BroadcastReceiverEntry>>()
    private val handler = Handler(Looper.getMainLooper())

    fun sendIntent(intent: Intent): Boolean {
        val targets = synchronized(receivers) {
            actions[intent.action]?.filter { !it.dead && it.filter.hasAction(intent.action) } ?: return false
        }
        if (targets.isEmpty()) return false
        handler.post { targets.filter { !it.dead }.forEach { it.receiver.onReceive(context, intent) } }
        return true
    }

    companion object {
        val lock = Any()
        var instance: BroadcastBridge? = null
    }
}

/** The kinds of trackers an ad part fires. */
enum class TrackType { IMPRESSION, CLICK }
