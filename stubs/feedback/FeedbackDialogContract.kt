// Stand-in for the display SDK's missing interface of its customer feedback dialog (FeedbackDialog implements it).
package feedback

interface FeedbackDialogContract {
    interface FeedbackDialogListener {
        fun sendFeedback()
        fun whyThisAd()
        fun onDismiss()
    }

    fun dismiss(keepListener: Boolean)
    fun setListener(listener: FeedbackDialogListener?)
    fun show()
}
