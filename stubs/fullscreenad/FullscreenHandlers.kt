// Stand-in for the RTB SDK's full screen ad handlers (fullscreenad), which are not in this build: what
// RTBFullscreenActivity hands its MRAID view (clicks, load events) and the task that shows its close button after
// the delay. A click is told to the RTBFullscreenAd that showed the activity by the broadcast
// MRAID_FULLSCREEN_ACTIVITY_CLICK, as its close is by MRAID_FULLSCREEN_ACTIVITY_FINISH.
package fullscreenad

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.URLUtil
import app.mraid.LifecycleListener
import app.mraid.MraidSettings
import com.melnoto.sdk.internal.adformats.fullscreen.RTBFullscreenActivity
import java.util.TimerTask
import logging.Log2

class ClickHandler(private val activity: RTBFullscreenActivity) : MraidSettings {
    override fun openUrl(url: String) {
        if (!URLUtil.isValidUrl(url)) return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            if (Log2.isLoggable(6)) Log2.log(6, Log2.format(activity.tagSupplier, "Failed to open url: $url"))
            return
        }
        activity.sendBroadcast(Intent("MRAID_FULLSCREEN_ACTIVITY_CLICK"))
    }
}

class FullscreenListener(private val activity: RTBFullscreenActivity) : LifecycleListener {
    override fun onLoadStarted() {}

    override fun onLoadFinished() {}

    /** A creative that can't be shown closes the ad. */
    override fun onRenderError() {
        activity.runOnUiThread { activity.finishAd() }
    }
}

class CloseTimerTask(private val activity: RTBFullscreenActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread { activity.closeButton?.visibility = View.VISIBLE }
    }
}
