/*
 * Listener that drives retries on loader. Each onResult reports a COMPANION VAST error and reloads
 * while retries stays non-negative, then fires with nulls. onError fires with callback and the
 * message.
 */
package ad.delivery

import ad.VideoCloseController
import ads.contentinfo.TypedContent
import vast.VastError
import java.util.Locale
import logging.Log2

internal class LoaderCallback(val loader: ConsentVersion, val callback: TypedContent) : LoaderListener {
    override fun onResult(info: VideoCloseController) {
        ErrorLogger.reportError(VastError.COMPANION)
        // For example, with retries at 1 the first call drops it to 0 and reloads, and the second
        // drops it to -1 and fires.
        loader.retries--
        if (loader.retries >= 0) {
            loader.load()
        } else {
            loader.eventFirer!!.fire(loader.context, null, null)
        }
    }

    override fun onError(errorMessage: String?) {
        loader.eventFirer!!.fire(loader.context, callback, errorMessage)
    }

    override fun onProgress(progress: Double) {
        // A progress of 0.5 logs "Loaded: 50.00%".
        val message = String.format(Locale.US, "Loaded: %.2f%%", progress * 100)
        if (Log2.isLoggable(3)) {
            Log2.log(3, Log2.buildMessage(loader.tag, message))
        }
    }
}
