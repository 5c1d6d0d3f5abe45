/*
 * An image view that rewrites any touch event its scroll-only detector claims into ACTION_CANCEL
 * before normal handling, so dragging across it cancels the press instead of clicking.
 */
package closebutton

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

class GestureImageView(context: Context?) : AppCompatImageView(context!!) {

    private val gestureDetector = GestureDetector(this.context, ScrollDisabledListener())

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (gestureDetector.onTouchEvent(event)) {
            event.action = MotionEvent.ACTION_CANCEL
        }
        return super.onTouchEvent(event)
    }
}
