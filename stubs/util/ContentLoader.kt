// Stand-in for the RTB SDK's small rewarded helpers (util), which are not in this build; its files reach some of them
// under other packages too (support, z6), pointed here: the trackers of an ad part (its impression assets, whether the
// impression and the click were tracked), the log tag, a registration of a receiver with the broadcast bus, and the
// close button of the video player.
package util

import ads.contentinfo.ImpressionAsset
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.widget.Button
import app.webjs.JavascriptInjector
import logging.LogTag
import vastlogging.LogHolder

object AdConstants {
    const val TAG = "RTBRewarded"
}

internal class ContentLoader(holder: LogHolder, val assets: List<ImpressionAsset?>?) {
    val logTag: LogTag = holder.logger
    val injector: JavascriptInjector? = holder.injector
    var impressionTracked = false
    var clickTracked = false
}

class BroadcastReceiverEntry(val filter: IntentFilter, val receiver: BroadcastReceiver) {
    /** Set once the receiver is unregistered, so a broadcast under way skips it. */
    var dead = false
}

object CloseButtonFactory {
    fun create(context: Context?): Button = Button(context).apply {
        text = "X"
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.argb(160, 0, 0, 0))
        contentDescription = "Close"
    }
}
