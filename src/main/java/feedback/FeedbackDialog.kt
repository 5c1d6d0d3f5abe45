/*
 * Wraps a FeedbackView in an AlertDialog and forwards the view's two button clicks and the
 * dialog's dismissal to an optional listener. The view handlers and the dismiss listener are wired
 * once in init, but each callback reads the listener only when it fires. So setListener may be
 * called before or after show, and with no listener set every click or dismissal does nothing.
 */
package feedback

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class FeedbackDialog(context: Context, frameworkVersionString: String) : FeedbackDialogContract {

    private val dialog: AlertDialog
    /**
     * Stays null until setListener is called; passing null again stops all callbacks.
     */
    private var listener: FeedbackDialogContract.FeedbackDialogListener? = null

    init {
        val feedbackView = FeedbackView(context, frameworkVersionString)
        feedbackView.sendFeedbackButtonClickedHandler = { sendFeedbackClicked() }
        feedbackView.whyThisAdButtonClickedHandler = { whyThisAdClicked() }

        dialog = AlertDialog
            .Builder(context)
            .setView(feedbackView)
            .setTitle("Ads powered by ACME ADS")
            .setOnDismissListener { onDismiss(it) }
            .create()
    }

    private fun sendFeedbackClicked() {
        getListener()?.sendFeedback()
    }

    private fun whyThisAdClicked() {
        getListener()?.whyThisAd()
    }

    private fun onDismiss(it: DialogInterface) {
        getListener()?.onDismiss()
    }

    // Without keepListener the dismiss callback is detached so the listener is not notified.
    override fun dismiss(keepListener: Boolean) {
        if (!keepListener) {
            // Removing the listener from the dialog is permanent, so a dismiss(false) also
            // silences later dismissals of this same dialog.
            dialog.setOnDismissListener(null)
        }

        dialog.dismiss()
    }

    override fun setListener(listener: FeedbackDialogContract.FeedbackDialogListener?) {
        this.listener = listener
    }

    fun getListener(): FeedbackDialogContract.FeedbackDialogListener? {
        return listener
    }

    override fun show() {
        dialog.show()
    }


}
