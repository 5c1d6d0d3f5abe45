package app.mirevel

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.WindowManager
import app.ad.manager.VisxAdController
import app.logging.LogTarget
import app.logging.LogLevel
import app.logging.Logger2
import com.safedk.android.utils.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * PlayVideoHandler
 * Handles video playback including hardware acceleration detection and native video player invocation.
 */
object PlayVideoHandler {

    /**
     * Ensures that hardware acceleration is on.
     */
    fun enableHardwareAcceleration(vac: VisxAdController) {
        vac.activity?.window?.apply {
            setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        }
    }

    /**
     * Plays a video in native Video Player.
     *
     * @param uriString string, URI for the video.
     */
    fun VisxAdController.playVideo(uriString: String?) {
        // Throws NullPointerException when there is no activity, before the URI is even checked.
        val act = activity!!
        val window = act.window
        var hardwareAccelerated = false

        if (window != null) {
            // Hardware acceleration can be on through the window flag or through the manifest
            // entry for this activity. The window flag is checked first.
            if ((window.attributes.flags and WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0) {
                // hardware acceleration is enabled in the activity
                hardwareAccelerated = true
            }
        } else {
            Log.i("VISX_SDK --->","Hardware acceleration not found in Activity")
        }

        if (!hardwareAccelerated) {
            //check manifest
            try {
                // Reads this activity's own entry. Flags 0 asks for no extra metadata.
                val actInfo = act.packageManager.getActivityInfo(act.componentName, 0)
                if ((actInfo.flags and ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0) {
                    // hardware acceleration is enabled in the manifest
                    hardwareAccelerated = true
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // if for any reason this exception is thrown, just enable hardware acceleration at the activity level
                Log.i("VISX_SDK --->","Hardware accelerated not found in MANIFEST")
            }
        }

        // Enabling is queued on the UI thread. Playback below does not wait for it when called off
        // the UI thread.
        if (!hardwareAccelerated) {
            //neither activity nor manifest have hardware acceleration enabled.
            //directly enable it in the activity.
            activity?.runOnUiThread { enableHardwareAcceleration(this) }
        }

        // With a null or empty URI, nothing is fetched or started; the failure is only logged.
        if (uriString == null || uriString.isEmpty()) {
            /*
             * Provided URI String was NULL, or an empty String.
             * Actual playing of the video is ignored.
             */
            Logger2.logEntry(LogTarget.REMOTE_LOGGING, TAG, "MraidPlayVideoFailed : URI String for video is NULL or empty. Native video player not called.", LogLevel.INFO, "play", this)
        } else {
            /* URI String for video exists and is not empty, so we will try to load it on natvie video player */
            var contentType = ""
            try {
                val url = URL(uriString)
                // Reading a header opens the connection, so this does network I/O on the calling
                // thread. MalformedURLException is an IOException, so a bad URL lands in the catch
                // below.
                val urlConnection = url.openConnection()

                try {
                    contentType = urlConnection.getHeaderField("Content-Type") ?: ""
                } finally {
                    (urlConnection as? HttpURLConnection)?.disconnect()
                }
            } catch (e: IOException) {
                Logger2.logEntry(LogTarget.REMOTE_LOGGING, TAG, "MraidPlayVideoFailed : " + android.util.Log.getStackTraceString(e), LogLevel.INFO, "play", this)
            }
            // The match is exact and case-sensitive. "video/mp4; charset=..." or a failed request
            // (empty string) is treated as not a video.
            if (!"video/mp4".equals(contentType)) {
                /*
                 * Provided URL is not a video. No video is played here
                 */
                Logger2.logEntry(LogTarget.REMOTE_LOGGING, TAG, "MraidPlayVideoFailed : Provided URL is not a video.", LogLevel.INFO, "play", this)
            } else {
                /*
                 * URL points to a Video. we can create the intent to call a video on device's native video player
                 */
                val intent = Intent(Intent.ACTION_VIEW)
                // The type is given explicitly so the intent resolves to a video player without
                // the type being read again.
                intent.setDataAndType(Uri.parse(uriString), "video/mp4")
                val context: Context = this.context
                startActivitySafely(context, intent)
                Logger2.logEntry(LogTarget.REMOTE_LOGGING, TAG, "MraidPlayVideoStarted", LogLevel.DEBUG, "play", this)
            }
        }
    }

    private const val TAG = "PlayVideoHandler"

    /* ****************************************************************************************************************
     * UTILITY METHODS
     */
    fun startActivitySafely(context: Context, intent: Intent?) {
        // Logged on every call, including when the intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }
}
