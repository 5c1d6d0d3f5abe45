/*
 * Applies an ad's requested orientation to the host activity's requestedOrientation. reset, which
 * also runs at construction, sets orientation to "none", forced to true, savedOrientation to the
 * sentinel -999 and handled to false. applyOrientation first saves the activity's current
 * requested orientation once. It then locks to portrait, to landscape, or to whatever orientation
 * the device is physically in. Callers set orientation and forced before calling applyOrientation.
 */
package app.orientation

import android.content.pm.ActivityInfo
import android.util.Log
import android.view.Surface
import app.ad.manager.VisxAdController
import app.layout.LayoutUtils

class OrientationPropertiesHandler(internal val visxAdController: VisxAdController) {

    internal var orientation: String? = null
    internal var forced = false
    var savedOrientation = 0
        private set
    var handled = false

    fun applyOrientation() {
        // Nothing happens only when forced is true and orientation is "none", which is the state
        // right after reset. For example, forced=false with orientation="none" still falls through
        // to the branch that locks the current orientation.
        if (!forced || orientation != "none") {
            val activity = visxAdController.activity
            // -999 means the orientation has not been saved yet. The original orientation is
            // therefore captured only once per reset, and later calls cannot overwrite it with a
            // value this method set. With no activity, -11 is stored.
            if (savedOrientation == -999) {
                savedOrientation = activity?.requestedOrientation ?: -11
            }
            when {
                orientation == "portrait" -> {
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                orientation == "landscape" -> {
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
                else -> {
                    if (activity != null) {
                        // rotation is null when LayoutUtils returns no display.
                        val rotation = LayoutUtils.getDisplay(activity)?.rotation
                        // the device is naturally portrait when its screen is taller than wide
                        // at 0/180 degrees, or wider than tall at 90/270 degrees
                        val naturalPortrait =
                            ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                                LayoutUtils.getScreenHeight(activity) > LayoutUtils.getScreenWidth(activity)) ||
                            ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                                LayoutUtils.getScreenHeight(activity) < LayoutUtils.getScreenWidth(activity))
                        // Worked examples. A portrait-natural phone held at ROTATION_90 has height
                        // less than width, so naturalPortrait is true and the result is LANDSCAPE.
                        // A landscape-natural tablet at ROTATION_90 has naturalPortrait false and
                        // gets REVERSE_PORTRAIT.
                        activity.requestedOrientation =
                            if (naturalPortrait) {
                                when (rotation) {
                                    Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                    Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                    Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                                    Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                                    else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                }
                            } else {
                                when (rotation) {
                                    // A null rotation fails every rotation comparison, so
                                    // naturalPortrait is false and the result here is LANDSCAPE.
                                    null, Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                    Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                                    Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                                    Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                    else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                }
                            }
                    } else
                        Log.w(
                            "VISX_SDK --->",
                            "OrientationPropertiesHandler -> Activity from Context for obtaining orientation is null"
                        )
                }
            }
        }
    }

    /**
     * Only the fields are reset. The activity's requestedOrientation is not restored from
     * savedOrientation.
     */
    fun reset() {
        orientation = "none"
        forced = true
        savedOrientation = -999
        handled = false
    }

    /**
     * This block runs after the property initializers, so the values set by reset replace the
     * declared defaults.
     */
    init {
        reset()
    }
}
