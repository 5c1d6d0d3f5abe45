// Stand-in for the OM SDK's screen state receiver as the web-ad SDK registers it (com.zendelia.visx): logs screen on/off.
package app.appset

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class ScreenStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.i("OMSDK", "Screen: ${intent.action}")
    }
}
