package app.mirevel

import android.app.AlertDialog
import android.content.DialogInterface
import app.ad.manager.VisxAdController
import util.AndroidUtils
import ui.dialog.AdState
import ui.dialog.AlertDialogConfig
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * ClickHandler
 * Handles ad click actions including showing the link confirmation dialog and opening external links.
 */
object ClickHandler {

    /**
     * Shows a dialog for the user to confirm a potential navigation to an external browser or other application.
     *
     * @param uri The URL to navigate to.
     */
    fun VisxAdController.showLinkDialog(dialogConfig: AlertDialogConfig, uri: String, needsConfirmation: Boolean) {
        // The positive button opens the link. The negative button only dismisses, so no link is
        // opened and no tracker is called.
        AlertDialog.Builder(context)
            .apply {
                setTitle(dialogConfig.title)
                setMessage(dialogConfig.message)
                setPositiveButton(dialogConfig.oKButtonLabel) { dialog, _ ->
                    confirmAndOpenLink(uri, needsConfirmation, dialog)
                }
                setNegativeButton(dialogConfig.cancelButtonLabel, ClickHandler::dismissDialog)
            }.show()
    }

    /**
     * Dismiss an open dialog.
     */
    fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Confirms and opens a link in the appropriate browser or application.
     */
    fun VisxAdController.confirmAndOpenLink(uri: String, needsConfirmation: Boolean, dialog: DialogInterface) {
        openLink(uri, needsConfirmation)
    }

    /**
     * Opens the target link in the preferred browser.
     *
     * @param uri The URL to open. It's not checked for validity.
     */
    fun VisxAdController.openLink(uri: String, needsConfirmation: Boolean) {
        // The interstitial close events fire before navigation is attempted, so they are sent even
        // when the link fails to open.
        if (isInterstitial) {
            actionTracker.onInterstitialWillBeClosed()
            internalTracker.onInterstitialWillBeClosed()
        }

        var decodeUrl = uri

        try {
            // Turns %XX escapes into characters and '+' into a space. If an escape is malformed it
            // throws, and the raw uri is kept.
            decodeUrl = URLDecoder.decode(uri, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            // no exception handling necessary. Use original string instead
        } catch (e: IllegalArgumentException) {
            // malformed escape sequences: use original string as well
        }

        val wasOpened = AndroidUtils.openInBrowser(this, decodeUrl, needsConfirmation)

        // Left-application and landing-page events are sent only when openInBrowser reports that
        // something was opened.
        if (wasOpened) {
            actionTracker.onAdLeftApplication()
            internalTracker.onAdLeftApplication()
            actionTracker.onLandingPageOpened(true)
            internalTracker.onLandingPageOpened(true)
        }

        // An interstitial or expanded modal is closed whether or not the link opened.
        if (isInterstitial || adState == AdState.EXPANDED) {
            onModalClosed()
        }
    }
}
