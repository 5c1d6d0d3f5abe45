/*
 * Android helpers for ad code: reading the app label, hiding the soft keyboard for an AdWebView,
 * and opening a URL in an external browser. openInBrowser starts the view intent through
 * startActivity, which logs the call and skips a null intent. It then sends the outcome to remote
 * logging as landing-page messages, plus MRAID messages when asked.
 */
package util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.inputmethod.InputMethodManager
import ads.visx.AdWebView
import app.ad.manager.VisxAdController
import app.logging.LogConfig
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import com.safedk.android.utils.Logger

object AndroidUtils {

    fun getAppName(context: Context?): String? {
        // A null context also gives a labelRes of 0, so it takes the nonLocalizedLabel branch; a
        // null label there turns into the text "null" through the nullable toString.
        val applicationInfo = context?.applicationInfo
        var name: String? = null
        val stringId = applicationInfo?.labelRes ?: 0
        return when {
            stringId == 0 -> applicationInfo?.nonLocalizedLabel.toString()
            context != null -> context.getString(stringId)
            else -> name
        }
    }

    /**
     * Hide the keyboard from the screen
     */
    fun hideKeyboard(context: Context, view: AdWebView) {
        // Failures from the service lookup, the cast or the hide call are logged at debug level
        // and swallowed, so callers get no signal.
        try {
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: Exception) {
            Log.d("VISX_SDK --->", "InputMethodManager is null")
        }
    }

    fun openInBrowser(manager: VisxAdController, url: String, isMraid: Boolean): Boolean {
        // Returns true once startActivity returns without throwing; an exception such as no app
        // handling the URL reaches the catch, which logs the failure and returns false.
        return try {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            AndroidUtils.startActivity(manager.context, browserIntent)
            // MRAID opens log an extra entry on top of the landing-page entry, so an MRAID success
            // sends two remote logs.
            if(isMraid) {
                val settings = LogConfig.settings
                Logger2.logEntry(LogTarget.REMOTE_LOGGING, "Util", "MraidOpenSuccess Additional info: $url", LogLevel.DEBUG, "canOpenURLInBrowser()", manager)
            }
            val settings = LogConfig.settings
            Logger2.logEntry(LogTarget.REMOTE_LOGGING, "Util", "LandingPageSuccess URL: $url", LogLevel.DEBUG, "canOpenURLInBrowser()", manager)
            true
        } catch (e: Exception){
            if(isMraid) {
                val settings = LogConfig.settings
                Logger2.logEntry(LogTarget.REMOTE_LOGGING, "Util", "MraidOpenFailed Additional info: $url Exception: ${Log.getStackTraceString(e)}", LogLevel.INFO, "canOpenURLInBrowser()", manager)
            }
            val settings = LogConfig.settings
            Logger2.logEntry(LogTarget.REMOTE_LOGGING, "Util", "LandingPageFailed Additional info: $url Exception: ${Log.getStackTraceString(e)}", LogLevel.INFO, "canOpenURLInBrowser()", manager)
            false
        }
    }

    fun startActivity(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        // The log line above is written even when the intent is null and nothing is started.
        if (intent != null) context.startActivity(intent) else return
    }

}
