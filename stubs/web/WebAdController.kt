// Stand-in for the display SDK's missing controller of an ad's customer feedback, the button that a renderer shows beside
// its close button: a tap opens the feedback dialog; "Why this ad?" opens the ad server's page, "Send feedback" logs the feedback to the log
// intake and has the ad unloaded when the dialog closes.
package web

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import app.SizeValue
import feedback.AdEventTracker
import feedback.FeedbackDialog
import feedback.FeedbackDialogContract
import logging.AdFeedbackLogger
import sdk.SdkInfo
import uk.co.zalnovik.heartsfree.R
import view.WebViewHolder

class WebAdController(
    private val context: Context,
    private val baseUrl: String,
    private val feedbackLogger: AdFeedbackLogger,
    viewHolder: WebViewHolder,
    private val openUrl: (String) -> Unit,
) : AdEventTracker {
    private val button = TextView(context).apply {
        text = context.getString(R.string.sas_ad_feedback)
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.argb(160, 0, 0, 0))
        setPadding(16, 8, 16, 8)
        setOnClickListener { openDialog() }
    }
    private var listener: AdEventTracker.Listener? = null
    override val view: View = button
    override var unloadReason: String? = null
        private set

    private fun openDialog() {
        listener?.onCustomerFeedbackDialogShow()
        val dialog = FeedbackDialog(context, SdkInfo.getVersion())
        dialog.setListener(object : FeedbackDialogContract.FeedbackDialogListener {
            override fun whyThisAd() = openUrl(baseUrl)

            override fun sendFeedback() {
                feedbackLogger.logAdFeedback("Customer feedback", emptyList())
                unloadReason = "customer feedback"
                dialog.dismiss(true)
            }

            override fun onDismiss() {
                listener?.onCustomerFeedbackDialogDismissed(unloadReason != null)
            }
        })
        dialog.show()
    }

    override fun show() {
        button.visibility = View.VISIBLE
    }

    override fun hide() {
        button.visibility = View.GONE
    }

    override fun setButtonSize(size: SizeValue) {
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.dp / 2)
    }

    override fun setListener(listener: AdEventTracker.Listener) {
        this.listener = listener
    }
}
