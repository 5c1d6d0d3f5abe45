// Stand-in for the mediation layer's small helpers: dp to pixels for the device's display.
package com.taltator.addapptr.internal.module

import android.content.Context
import kotlin.math.roundToInt

object Utils {
    fun convertDpToPixel(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
