// Stand-in for the display SDK's missing customer feedback button that a renderer shows beside its close button.
package feedback

import android.view.View
import app.SizeValue

interface AdEventTracker {
    interface Listener {
        fun onCustomerFeedbackDialogShow()
        fun onCustomerFeedbackDialogDismissed(unloaded: Boolean)
    }

    val view: View
    val unloadReason: String?
    fun show()
    fun hide()
    fun setButtonSize(size: SizeValue)
    fun setListener(listener: Listener)
}
