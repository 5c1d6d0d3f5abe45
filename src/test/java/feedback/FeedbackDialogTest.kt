/*
 * Shows the feedback dialog, clicks its two buttons by their visible labels, then dismisses it
 * twice, recording each listener call. The assertion checks that the clicks arrive in order and
 * that the two dismissals together produce a single onDismiss.
 */
package feedback

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import uk.co.zalnovik.heartsfree.AdExample

@RunWith(RobolectricTestRunner::class)
class FeedbackDialogTest {
    @Test
    fun theDialogsButtonsAndItsDismissalCallTheListenerUnlessItIsDroppedOnDismiss() {
        val calls = mutableListOf<String>()
        val dialog = FeedbackDialog(AdExample.host(), "1.0.0")
        dialog.setListener(object : FeedbackDialogContract.FeedbackDialogListener {
            override fun sendFeedback() { calls += "send feedback" }
            override fun whyThisAd() { calls += "why this ad" }
            override fun onDismiss() { calls += "dismissed" }
        })
        dialog.show()
        ShadowLooper.idleMainLooper()
        val window = ShadowDialog.getLatestDialog().window!!.decorView
        for (label in listOf("Why this ad?", "Send feedback")) {
            val views = ArrayList<android.view.View>()
            // single() fails unless exactly one view in the dialog window shows the label, so each
            // label finds one button.
            window.findViewsWithText(views, label, android.view.View.FIND_VIEWS_WITH_TEXT)
            (views.single() as Button).performClick()
        }
        dialog.dismiss(true)
        ShadowLooper.idleMainLooper()
        dialog.show()
        dialog.dismiss(false)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("why this ad", "send feedback", "dismissed"), calls)
    }
}
