// Stand-in for the callback that ImageDownloadTask downloads for: the url, the decode options of each pass, the result.
package imageloader

import android.graphics.Bitmap
import android.graphics.BitmapFactory

interface ImageDownloadCallback {
    val url: String

    /** Options for the measuring pass (true) or the decoding pass (false). */
    fun decodeOptions(measure: Boolean): BitmapFactory.Options?

    fun onSuccess(bitmap: Bitmap?)

    fun onError(e: Exception)
}
