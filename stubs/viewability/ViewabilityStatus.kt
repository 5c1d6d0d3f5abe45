// Stand-in for the display SDK's missing viewability status: whether the ad view shows, its visible share (0 to 1) and
// its visible rectangle on the screen.
package viewability

import android.graphics.Rect

data class ViewabilityStatus(val isVisible: Boolean, val percentage: Double, val rect: Rect)
