/*
 * Reports every scroll as handled and leaves other gestures at their false defaults, so
 * GestureImageView's detector claims drags only.
 */
package closebutton

import android.view.GestureDetector
import android.view.MotionEvent

class ScrollDisabledListener : GestureDetector.SimpleOnGestureListener()  {
    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return true
    }
}
