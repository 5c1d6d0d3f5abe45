// Stand-in for the web-ad SDK's density helper (com.zendelia.visx): dips to pixels at the screen's density.
package app.density

import android.content.res.Resources
import kotlin.math.roundToInt

object DensityUtils {
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
