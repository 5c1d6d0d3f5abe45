/*
 * Builds the feedback dialog body in code as a vertical layout. The top row holds a "Why this ad?"
 * button and an orange "Send feedback" button, and a line of text with the SDK version sits below
 * it. Each button click is passed to one of two optional handler properties, which the owner
 * assigns after construction; an unset handler makes that click a no-op.
 */
package feedback

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

class FeedbackView(context: Context, private val frameworkVersionString: String) : LinearLayout(context) {

    var sendFeedbackButtonClickedHandler: (() -> Unit)? = null
    var whyThisAdButtonClickedHandler: (() -> Unit)? = null

    /**
     * 12 dp converted to pixels for the screen density and truncated, e.g. 12 × 2.0 = 24 px; used
     * as the version text's margin on all four sides.
     */
    private val paddingPx: Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 12F, context.resources.displayMetrics
    ).toInt()


    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            // These side margins are raw pixels, not dp, so their visual size changes with screen
            // density, unlike paddingPx.
            setMargins(30, 0, 30, 0)
        }
        orientation = VERTICAL

        val btnLayout = LinearLayout(context).apply {
            // Reuses the outer view's LayoutParams object, so the button row also fills its parent
            // and keeps the 30 px side margins.
            layoutParams = this@FeedbackView.layoutParams
            orientation = HORIZONTAL
        }

        btnLayout.addView(
            Button(context).apply {
                // Zero width with weight 1 on both buttons splits the row's width evenly between
                // them.
                layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                text = "Why this ad?"


                setOnClickListener { this@FeedbackView.onWhyThisAdClicked(it) }
            }
        )

        btnLayout.addView(
            Button(context).apply {
                layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                text = "Send feedback"
                setOnClickListener { this@FeedbackView.onSendFeedbackClicked(it) }

                ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(Color.parseColor("#FE5000")))
                setTextColor(Color.WHITE)
            }
        )

        addView(btnLayout)

        addView(
            TextView(context).apply {
                text = String.format("(SDK version %s)", frameworkVersionString)
            },
            MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT).apply {
                setMargins(paddingPx, paddingPx, paddingPx, paddingPx)
            }
        )
    }

    private fun onWhyThisAdClicked(it: View) {
        whyThisAdButtonClickedHandler?.invoke()
    }

    private fun onSendFeedbackClicked(it: View) {
        sendFeedbackButtonClickedHandler?.invoke()
    }


}
