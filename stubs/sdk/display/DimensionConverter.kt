// Stand-in for the display SDK's missing dp-to-pixel conversion.
package sdk.display

import android.content.res.Resources
import kotlin.math.roundToInt

object DimensionConverter {
    fun toPixels(dp: Int, resources: Resources): Int = (dp * resources.displayMetrics.density).roundToInt()
}
