/*
 * Decodes Base64 text into a Bitmap. Malformed Base64 or bytes that are not an image both end in
 * IllegalArgumentException.
 */
package sdk.display

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

object BitmapDecoder {
    fun decodeBase64Bitmap(base64Data: String): Bitmap {
        val bytes = Base64.decode(base64Data, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IllegalArgumentException("Data is not a decodable image")
    }
}
