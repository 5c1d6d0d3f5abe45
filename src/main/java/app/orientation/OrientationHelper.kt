/*
 * Maps the current configuration orientation to the strings "portrait", "landscape" or "unknown".
 */
package app.orientation

import android.content.Context
import android.content.res.Configuration
import android.util.Log

object OrientationHelper {
    fun getOrientationName(context: Context): String {
        return when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                "portrait"
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                "landscape"
            }
            else -> {
                // Any other code, such as ORIENTATION_UNDEFINED, is logged at verbose level and
                // reported as unknown.
                Log.v(
                    "OrientationHandler",
                    "initOrientation(): UNKNOWN, orientation code: " + context.resources.configuration.orientation
                )
                "unknown"
            }
        }
    }
}
