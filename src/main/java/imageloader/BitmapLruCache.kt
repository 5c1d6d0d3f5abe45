package imageloader

import android.graphics.Bitmap
import android.util.LruCache

/**
 * BitmapLruCache based on LruCache, to store the Bitmap.
 * It takes int maxMemory as parameter which represent the maximum cache size, in kilobytes.
 * When it's full it will remove the least recently used element and add the new one
 *
 * @param maxMemory the maximum cache size, in kilobytes
 */
internal class BitmapLruCache(maxMemory: Int) : LruCache<String, Bitmap>(maxMemory) {
    /**
     * Size is in whole kilobytes, e.g. 100x100 ARGB_8888 is 40000 bytes, giving 39. Bitmaps under
     * 1024 bytes count as 0.
     */
    override fun sizeOf(key: String, value: Bitmap): Int {
        return value.byteCount / 1024
    }
}
