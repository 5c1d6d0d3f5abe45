/*
 * Gesture listener that marks every scroll as consumed by returning true, leaving other gestures
 * at their defaults.
 */
package ads.bannerview

import android.view.GestureDetector
import android.view.MotionEvent

class ScrollIgnoringListener : GestureDetector.SimpleOnGestureListener() {

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean = true
}
