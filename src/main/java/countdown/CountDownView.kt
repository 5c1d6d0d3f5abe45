/*
 * Abstract FrameLayout base for countdown views that redraw from elapsed and total progress; a
 * null context throws on construction.
 */
package countdown

import android.content.Context
import android.widget.FrameLayout

abstract class CountDownView(context: Context?) : FrameLayout(context!!)
{
    abstract fun updateProgress(currentProgress: Long, totalProgress: Long)
}
