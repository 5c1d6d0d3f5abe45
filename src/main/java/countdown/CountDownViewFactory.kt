/*
 * Builds the countdown view for a CountDownStyle and gives it layout params suited to the class of
 * the parent container. The CIRCLE, TIMER and PROGRESS branches each create one CountDownView
 * subclass. Each then checks whether parentLayout is a RelativeLayout, a FrameLayout or something
 * else to place the view: circle at top-start, timer at top-end, progress at bottom-start. Sizes
 * and margins are given in dp and converted with DensityUtil.dpToPx using the same context.
 */
package countdown

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import app.mraid.CountDownStyle
import app.mraid.DensityUtil

object CountDownViewFactory
{
    // Only the parent's type is read, to pick the matching LayoutParams class. The view is
    // returned unattached, and its rules, gravity and margins only take effect once it is added to
    // a parent of that type.
    fun create(context           : Context?,
               countDownStyle    : CountDownStyle?,
               parentLayout      : ViewGroup): CountDownView
    {
        // A null style, or any style not listed, falls to the else branch, which returns a
        // CircleCountDownView with no layout params set.
        return when (countDownStyle)
        {
            CountDownStyle.CIRCLE -> {
                // A null context throws in CountDownView's constructor, before any dpToPx call is
                // reached.
                val circleView = CircleCountDownView(context)
                var circleLP: ViewGroup.LayoutParams

                if (parentLayout is RelativeLayout)
                {
                    // A 40 dp square with 5 dp margins on every side, pinned to the parent's
                    // top-start corner.
                    circleLP = RelativeLayout.LayoutParams(
                        DensityUtil.dpToPx(40.0f, context).toInt(),
                        DensityUtil.dpToPx(40.0f, context).toInt()
                    )
                    val margin = DensityUtil.dpToPx(5.0f, context).toInt()
                    circleLP.setMargins(margin, margin, margin, margin)
                    circleLP.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    circleLP.addRule(RelativeLayout.ALIGN_PARENT_START)
                }
                else if (parentLayout is FrameLayout)
                {
                    // Same 40 dp size and 5 dp margins, with gravity doing the top-start placement
                    // that rules do for RelativeLayout.
                    circleLP = FrameLayout.LayoutParams(
                        DensityUtil.dpToPx(40.0f, context).toInt(),
                        DensityUtil.dpToPx(40.0f, context).toInt()
                    )
                    val margin = DensityUtil.dpToPx(5.0f, context).toInt()
                    circleLP.setMargins(margin, margin, margin, margin)
                    circleLP.gravity = Gravity.START or Gravity.TOP
                }
                else
                {
                    // Plain ViewGroup.LayoutParams carry only the 40 dp size, with no margins or
                    // placement.
                    circleLP = ViewGroup.LayoutParams(
                        DensityUtil.dpToPx(40.0f, context).toInt(),
                        DensityUtil.dpToPx(40.0f, context).toInt()
                    )
                }

                circleView.layoutParams = circleLP

                circleView
            }
            CountDownStyle.TIMER -> {
                val timerView = TimerCountDownView(context)
                // This is declared as MarginLayoutParams, so every branch must build a
                // margin-capable class; the fallback below uses RelativeLayout.LayoutParams with
                // no rules.
                var timerLP: ViewGroup.MarginLayoutParams

                if (parentLayout is RelativeLayout)
                {
                    // Width follows the content and height is fixed at 35 dp. The view sits at
                    // top-end with no margins, the corner opposite the circle's.
                    timerLP = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        DensityUtil.dpToPx(35.0f, context).toInt()
                    )
                    timerLP.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    timerLP.addRule(RelativeLayout.ALIGN_PARENT_END)
                }
                else if (parentLayout is FrameLayout)
                {
                    timerLP = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        DensityUtil.dpToPx(35.0f, context).toInt()
                    )
                    timerLP.gravity = Gravity.END or Gravity.TOP
                }
                else
                {
                    timerLP = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        DensityUtil.dpToPx(35.0f, context).toInt()
                    )
                }

                timerView.layoutParams = timerLP

                timerView
            }

            CountDownStyle.PROGRESS -> {
                val progressView = ProgressCountDownView(context)
                var progressViewLP: ViewGroup.LayoutParams

                if (parentLayout is RelativeLayout)
                {
                    progressViewLP =
                        RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )

                    // The 40 dp bottom margin lifts the view off the parent's bottom edge at the
                    // bottom-start corner.
                    progressViewLP.setMargins(0,
                        0,
                        0,
                        DensityUtil.dpToPx(40.0f, context).toInt()
                    )

                    progressViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    progressViewLP.addRule(RelativeLayout.ALIGN_PARENT_START)
                }
                else if (parentLayout is FrameLayout)
                {
                    progressViewLP =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    // Gravity gives the same bottom-start corner here, and the margin below keeps
                    // the view 40 dp above the edge.
                    progressViewLP.gravity = Gravity.START or Gravity.BOTTOM

                    progressViewLP.setMargins(0,
                        0,
                        0,
                        DensityUtil.dpToPx(40.0f, context).toInt()
                    )
                }
                else
                {
                    // Unknown parent types get a wrap-content size only, with no margin or
                    // placement.
                    progressViewLP =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                }

                progressView.layoutParams = progressViewLP

                progressView
            }

            else -> return CircleCountDownView(context)
        }
    }
}
