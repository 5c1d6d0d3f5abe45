package imageloader

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.text.TextUtils
import kotlin.math.min

/**
 * BitmapCache gives the access to the singleton in memory cache BitmapLruCache
 */
@SuppressLint("StaticFieldLeak")
internal object BitmapCache {

    val memoryCache: BitmapLruCache
    init {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        // Cap the cache size at 30 MiB, 30 * 1024 kilobytes.
        val cacheSize = min(maxMemory, 30 * 1024)
        // Example: a 256 MiB heap gives 262144, above the cap, so the limit is 30720.
        memoryCache = BitmapLruCache(cacheSize)
    }

    @JvmStatic
    fun cacheBitmap(url: String?, bitmap: Bitmap?) {
        // Null or empty urls and null bitmaps are ignored.
        if (url.isNullOrEmpty() || bitmap == null) return

        var key = url.hashCode().toString()
        var cachedBitmap = if (TextUtils.isEmpty(key)) null else memoryCache[key]
        if (cachedBitmap == null) {
            // A bitmap is stored only when the lookup finds no existing entry.
            memoryCache.put(key, bitmap)
        }
    }
}
