/*
 * Asks the user whether to store a picture and routes the outcome back to the ad's web view as
 * MRAID-style events. Construction checks the URL and the storePicture feature flag and parses the
 * URL. If these pass, it shows a confirm dialog. Confirming creates a PictureDownloader with this
 * handler as its listener, and onResult turns the StoreResult into a success or error event.
 * Refusal, cancel and each failure are sent to remote logging.
 */
package app.picture

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import app.ad.manager.VisxAdController
import app.appset.MessageBuilder
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import java.net.MalformedURLException
import java.net.URL

internal class StorePictureHandler(
    private val manager: VisxAdController,
    private val url: String?,
    private var message: String?,
    private var confirmLabel: String?,
    private var cancelLabel: String?,
    private val supportedFeatures: HashMap<String?, Any?>
) : PictureDownloader.Listener {

    /**
     * Called once by PictureDownloader on the main thread; only SUCCESS fires the success event.
     */
    override fun onResult(result: StoreResult?) {
        if (result == StoreResult.SUCCESS) {
            manager.webView?.fireEvent("success", HashMap<String?, String?>().also { it["action"] = "storePicture" })
        } else {
            if (result?.message != null) {
                manager.webView?.fireErrorEvent(result.message, "storePicture")
                logFailure(result.message)
            } else {
                // A null result, or one without a message, fires no web event and is only written
                // to logcat.
                Log.w("VISX_SDK --->", "Error message in onTaskFinished for PictureStoring is null")
            }
        }
    }

    private fun showDialog() {
        if (url.isNullOrEmpty()) {
            logFailure("URL String null or empty")
            return
        }
        // The flag must be exactly Boolean true; a missing key or any other value stops here with
        // a remote log and no web event.
        if (supportedFeatures["storePicture"] != true) {
            // if storePicture option is not set, don't execute
            logFailure("Device does not supports the MRAID storePicture method")
            return
        }
        val imgURL: URL = try {
            URL(url)
        } catch (e: MalformedURLException) {
            manager.webView?.fireErrorEvent("Image URL is malformed.", "storePicture")
            val trace = Log.getStackTraceString(e)
            logFailure(trace)
            return
        }
        // Only null texts get defaults; empty strings are shown as they are.
        if (message == null) {
            message = "Do you want to save this picture to your device?"
        }
        if (confirmLabel == null) {
            confirmLabel = "yes"
        }
        if (cancelLabel == null) {
            cancelLabel = "no"
        }

        // For interstitials the context is taken out of the shared map, so it can be used once; a
        // missing entry throws NullPointerException through !!.
        val localContext: Context = if (manager.isInterstitial) {
            (VisxAdController.extraMap.remove("context.key") as Context?)!!
        } else {
            manager.context
        }

        val alert = AlertDialog.Builder(localContext).create()
        alert.setMessage(message)
        alert.setButton(AlertDialog.BUTTON_POSITIVE, confirmLabel) { _, _ ->
            PictureDownloader(imgURL, localContext, this)
        }
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, cancelLabel) { _, _ ->
            manager.webView?.fireErrorEvent("User does not permit storing this picture.", "storePicture")
            logFailure("User does not permit storing this picture.")
        }
        // Dismissing the dialog without a button counts the same as pressing cancel.
        alert.setOnCancelListener {
            manager.webView?.fireErrorEvent("User does not permit storing this picture.", "storePicture")
            logFailure("User does not permit storing this picture.")
        }
        alert.show()
        // Both trackers record leaving the app once the dialog is shown, whatever the user then
        // chooses.
        manager.actionTracker.onAdLeftApplication()
        manager.internalTracker.onAdLeftApplication()
    }

    private fun logFailure(message: String) {
        Logger2.logEntry(
            LogTarget.REMOTE_LOGGING,
            TAG,
            MessageBuilder.newTaggedBuilder(TAG, "TAG", "MraidStorePictureFailed ").append(message).toString(),
            LogLevel.INFO, "storePicture", manager
        )
    }

    companion object {
        private const val TAG = "StorePictureHandler"
    }

    /**
     * Constructing a handler shows the dialog at once, so it has to happen on a thread that can
     * show UI.
     */
    init {
        showDialog()
    }
}
