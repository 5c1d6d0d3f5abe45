// Stand-in for the RTB SDK's end card loader (named ConsentVersion by its listener, ad/delivery/LoaderCallback), which is
// not in this build: it downloads the companion image of a VAST ad off the main thread (BitmapLoader) and tells its
// listener on the main thread: the progress and the image, or a failed try (which the listener retries while retries
// last), or an error for a URL it can't load. Its event firer hears when it is done.
package ad.delivery

import ad.FullscreenController
import ad.VideoCloseController
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.webkit.URLUtil
import logging.LogTag

class ConsentVersion(
    val context: Context,
    private val url: String,
    var retries: Int,
    val eventFirer: FullscreenController?,
    private val onLoaded: (Bitmap) -> Unit,
) {
    val tag = LogTag { "EndCardLoader" }
    var listener: LoaderListener? = null
    private val handler = Handler(Looper.getMainLooper())

    fun load() {
        if (!URLUtil.isNetworkUrl(url)) {
            listener?.onError("Not a URL: $url")
            return
        }
        ThreadPools.executor.execute {
            val bitmap = BitmapLoader.downloadBitmap(url)
            handler.post {
                if (bitmap == null) {
                    listener?.onResult(VideoCloseController("No image at $url"))
                } else {
                    onLoaded(bitmap)
                    listener?.onProgress(1.0)
                    eventFirer?.fire(context, null, null)
                }
            }
        }
    }
}

/** What the end card loader tells: a failed try, an error, the part loaded. */
interface LoaderListener {
    fun onResult(info: VideoCloseController)
    fun onError(errorMessage: String?)
    fun onProgress(progress: Double)
}
