// Stand-in for the RTB SDK's media constants (app.media.bitmap.Constants), which is not in this build: the log tag of
// its image loading.
package app.media.bitmap

import logging.LogTag

object Constants {
    @JvmField
    val logTag = LogTag { "RTBBitmap" }
}
