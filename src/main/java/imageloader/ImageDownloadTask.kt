/*
 * Downloads the image at the callback's URL on whichever thread runs it, then decodes it and hands
 * it to the callback. The URL is read twice: a first pass with the measuring options, then a
 * second that renders SVG through the parser and picture converter or decodes a bitmap. The result
 * is cached in BitmapCache before onSuccess, and any failure goes to onError instead.
 */
package imageloader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import svgrender.SvgPictureConverter
import svg.SvgParser
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * ImageDownloadTask downloads a [Bitmap] from the callback's url, caches it and reports the result to the callback.
 * The urlConnection is stored and disconnected once the task is done.
 */
internal class ImageDownloadTask(private val callback: ImageDownloadCallback) : Runnable {
    private var connection: HttpURLConnection? = null

    override fun run() {
        var imageStream: InputStream? = null
        try {
            val url = URL(callback.url)
            connection = url.openConnection() as HttpURLConnection

            // First decode pass, with the options for measuring
            imageStream = url.openConnection().getInputStream()
            // The returned bitmap is discarded; this pass only lets the measuring options record
            // what they read from the stream.
            BitmapFactory.decodeStream(imageStream, Rect(), callback.decodeOptions(true))
            imageStream!!.close()

            imageStream = url.openConnection().getInputStream()
            var bitmap: Bitmap? = null
            // The content type of the stored connection selects SVG rendering; every other type
            // goes to BitmapFactory.
            if (connection!!.contentType == "image/svg+xml") {
                val parser = SvgParser()
                val svg = parser.parse(imageStream!!)
                val picture = SvgPictureConverter(svg).toPicture()!!
                bitmap = Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888)
                val c = Canvas(bitmap)
                c.drawPicture(picture)
            } else {
                bitmap = BitmapFactory.decodeStream(imageStream, null, callback.decodeOptions(false))
            }
            imageStream!!.close()
            BitmapCache.cacheBitmap(callback.url, bitmap)
            callback.onSuccess(bitmap)
        } catch (e: RuntimeException) {
            callback.onError(e)
        } catch (e: Error) {
            // Errors such as OutOfMemoryError are wrapped, so the callback only ever receives an
            // Exception.
            callback.onError(Exception(e.toString()))
        } catch (e: Exception) {
            callback.onError(e)
        } finally {
            // Closing again here covers streams left open by an exception, and close failures are
            // ignored.
            try {
                imageStream?.close()
            } catch (e: Exception) {
            }
            connection?.disconnect()
        }
    }
}
