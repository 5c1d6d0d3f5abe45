// Stand-in for the RTB SDK's screen helpers in app.mraid that are not in this build: dp to pixels, and the styles of
// the video player's skip countdown (countdown.CountDownViewFactory).
package app.mraid

import android.content.Context
import android.content.res.Resources

object DensityUtil {
    fun dpToPx(dp: Float, context: Context?): Float =
        dp * (context?.resources ?: Resources.getSystem()).displayMetrics.density
}

enum class CountDownStyle { CIRCLE, TIMER, PROGRESS }
