// Stand-in for the OM SDK's HDMI audio receiver as the web-ad SDK registers it (com.zendelia.visx): logs the plug state.
package app.appset

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class HdmiAudioReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.i("OMSDK", "HDMI audio plugged: ${intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) == 1}")
    }
}
