/*
 * Downloads an image from a URL string and decodes it into a Bitmap. It returns null if the URL is
 * malformed, an I/O error occurs or decoding fails.
 */
package ad.delivery

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.BufferedInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class BitmapLoader {
    companion object {
        @JvmStatic
        fun downloadBitmap(string: String): Bitmap? {
            var convertUrl: URL? = null
            try {
                convertUrl = URL(string)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            // A malformed URL has already printed its stack trace and yields null here.
            if (convertUrl == null) return null
            var connection: HttpURLConnection? = null
            try {
                connection = convertUrl.openConnection() as HttpURLConnection
                connection.connect()
                val input = connection.inputStream
                val stream = BufferedInputStream(input)
                // use closes the stream. decodeStream returns null when the bytes are not a
                // decodable image.
                return stream.use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Disconnects after the result is computed, on both success and failure.
                connection?.disconnect()
            }
            return null
        }
    }
}
