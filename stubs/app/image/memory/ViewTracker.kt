// Stand-in for the image library's bitmap helper that MemoryCalculator calls under this name: bytes a pixel takes in a
// bitmap config.
package app.image.memory

import android.graphics.Bitmap

object ViewTracker {
    fun bytesPerPixel(config: Bitmap.Config?): Int = when (config) {
        Bitmap.Config.ALPHA_8 -> 1
        Bitmap.Config.RGB_565, Bitmap.Config.ARGB_4444 -> 2
        Bitmap.Config.RGBA_F16 -> 8
        else -> 4
    }
}
