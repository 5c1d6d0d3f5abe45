/*
 * Downloads the picture at the given URL on a background thread, saves it to the device's image
 * MediaStore, and reports one StoreResult to the listener on the main thread. Constructing the
 * object starts the work, because init calls start. A first connection reads only the Content-Type
 * header, which picks the temporary file's extension. A second connection copies the body into a
 * temporary file in the app's files directory. That file is then inserted into the MediaStore and
 * deleted on every path after it is created.
 */
package app.picture

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import app.logging.Logger2
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

internal class PictureDownloader(
    private val url: URL?,
    private val context: Context,
    private val listener: Listener
) {

    /**
     * Written on the worker thread, then read by the runnable posted to the main looper; the post
     * happens after the assignment, so the listener sees the finished value.
     */
    private var result: StoreResult? = null

    private fun start() {
        // Each downloader gets its own single-thread executor, so the network and file work never
        // runs on the caller's thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            result = storePicture()
            Handler(Looper.getMainLooper()).post {
                listener.onResult(result)
            }
        }
    }

    private fun storePicture(): StoreResult? {

        // A null URL or an empty URL string ends the work before any network access.
        if (url == null) return StoreResult.ERROR_INVALID_ARGUMENT
        val urlString = url.toString()
        if (urlString.isEmpty()) return StoreResult.ERROR_INVALID_ARGUMENT

        // Stays empty if the header lookup throws; the download still goes on.
        var contentType = ""
        try {
            val connection = URL(urlString).openConnection()
            val headerFields = connection.headerFields
            var i = 0
            val size = headerFields.size
            // Every pass reads the same Content-Type entry, so the result is that header's first
            // value, whatever the number of headers.
            while (i < size) {
                if (headerFields["Content-Type"] != null && headerFields["Content-Type"]?.get(0) != null) {
                    contentType = headerFields["Content-Type"]?.get(0) ?: ""
                }
                i++
            }
            (connection as? HttpURLConnection)?.disconnect()
        } catch (e: Exception) {
            Log.e("VISX-SDK", "getContentType with error: $e")
        }

        // Example: Math.random() gives 0.4271 and the type is image/png, so the name is
        // visx_sdk_mraid_tmpfile_427.png; the number is always in 0..999.
        val localFilePath = context.applicationContext.filesDir.absolutePath + "/visx_sdk_mraid_tmpfile_" + (Math.random() * 1000).toInt() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType)

        try {
            val connection = url.openConnection()
            connection.setRequestProperty("Content-Type", "image/*")
            connection.setRequestProperty("Accept", "image/*")
            connection.connect()

            BufferedInputStream(url.openStream()).use { input ->
                FileOutputStream(localFilePath).use { output ->

                    val data = ByteArray(1024)
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    var count = input.read(data)
                    while (count != -1) {
                        output.write(data, 0, count)
                        count = input.read(data)
                    }

                    output.flush()
                    output.close()
                    input.close()
                }
            }
        } catch (e: IOException) {
            // Any IOException while connecting or copying removes the partial file and is reported
            // as a connection error.
            File(localFilePath).delete()
            return StoreResult.ERROR_CONNECTION
        }

        // The storage check runs after the download, so the temporary file must be deleted here
        // too.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            File(localFilePath).delete()
            return StoreResult.ERROR_NO_SD_CARD
        }

        try {
            // A null return from insertImage counts as a failed save.
            if (MediaStore.Images.Media.insertImage(context.contentResolver, localFilePath, "", "") == null) {
                File(localFilePath).delete()
                Logger2.warn("insertImage returned null")
                return StoreResult.ERROR_SAVING
            }
        } catch (fe: FileNotFoundException) {
            File(localFilePath).delete()
            Logger2.warn("FileNotFoundException $fe")
            return StoreResult.ERROR_SAVING
        } catch (ne: NullPointerException) {
            File(localFilePath).delete()
            Logger2.warn("NullPointerException $ne")
            return StoreResult.ERROR_SAVING
        } catch (oe: OutOfMemoryError) {
            // Running out of memory while inserting is reported as an image that is too big, not
            // as a generic save error.
            File(localFilePath).delete()
            Logger2.warn("OutOfMemoryError $oe")
            return StoreResult.ERROR_IMAGE_TOO_BIG
        } catch (ie: IllegalArgumentException) {
            File(localFilePath).delete()
            Logger2.warn("IllegalArgumentException $ie")
            return StoreResult.ERROR_SAVING
        }

        // On success the temporary file is also removed, so only the MediaStore entry remains.
        File(localFilePath).delete()
        return StoreResult.SUCCESS
    }

    interface Listener {
        fun onResult(result: StoreResult?)
    }

    /**
     * This block sits after the result declaration, so result is already null before the worker
     * thread can assign it.
     */
    init {
        start()
    }
}
