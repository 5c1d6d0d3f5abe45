package app.util

import android.view.ViewGroup

/**
 * Set the size (width and height) of the view group
 *
 * @param width The width to be used or null to not change the width
 * @param height The height to be used or null to not change the height
 */
fun ViewGroup.setSize(width: Int? = null, height: Int? = null) {
    val layoutParams = layoutParams
    if (width != null) layoutParams.width = width
    if (height != null) layoutParams.height = height
    // Assigning the params back through setLayoutParams requests a new layout. Changing the fields
    // alone would not.
    setLayoutParams(layoutParams)
}
