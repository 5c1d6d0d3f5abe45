package app.util

import android.view.View

/**
 * Extension to get the position of the view in its window and its size
 *
 * @param topOffset The offset subtracted from the y position of the view
 *
 * @return x, y, width, height of the view
 */
fun View.getWindowRect(topOffset: Int): IntArray {
    // Result order is x, y, width, height.
    val r = IntArray(4)
    val location = IntArray(2)
    getLocationInWindow(location)
    r[0] = location[0]
    // Example: a view at window y 300 with topOffset 100 reports y 200.
    r[1] = location[1] - topOffset
    r[2] = width
    r[3] = height
    return r
}
