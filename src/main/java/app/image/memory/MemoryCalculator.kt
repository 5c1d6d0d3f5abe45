/*
 * Derives image-cache settings from the device: memory cache bytes from the app's heap limit, disk
 * cache bytes from the cache volume, a bitmap config and fractions by API level or low-RAM status,
 * and the cache folder. The methods share no state, and those that query the system return fixed
 * values when the query throws.
 */
package app.image.memory

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Build
import android.os.StatFs
import androidx.core.content.ContextCompat
import java.io.File
import kotlin.ranges.coerceIn

object MemoryCalculator {

    fun bitmapByteCount(width: Int, height: Int, config: Bitmap.Config): Int {
        return width * height * ViewTracker.bytesPerPixel(config)
    }

    /**
     * Multiplies the heap limit in MB by percent and converts it to bytes, so a memory class of
     * 256 with percent 0.2 gives 53687091. Any failure, including a missing ActivityManager, falls
     * back to a 256 MB class.
     */
    fun memoryCacheSize(context: Context, percent: Double): Long {
        val weakMemory = try {
            val activityManager = checkNotNull(ContextCompat.getSystemService(context, ActivityManager::class.java)) {
                "System service of type ${ActivityManager::class.java} was not found."
            }
            val memoryClassMegabytes = if (context.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP != 0) {
                activityManager.largeMemoryClass
            } else {
                activityManager.memoryClass
            }
            (memoryClassMegabytes * percent * 1024 * 1024).toLong()
        } catch (e: Exception) {
            (256 * percent * 1024 * 1024).toLong()
        }

        return weakMemory
    }

    fun diskCacheSize(cacheDirectory: File): Long {
        try {
            val statFs = StatFs(cacheDirectory.absolutePath)
            // Takes 2% of the volume's total size and clamps it to 10–250 MiB, so a 64 GiB volume
            // gives about 1.3 GiB and is cut to 250 MiB. If StatFs fails, the 10 MiB floor is
            // returned.
            val size = 0.02 * statFs.blockCountLong * statFs.blockSizeLong
            return size.toLong().coerceIn(10 * 1024 * 1024L, 250 * 1024 * 1024L)
        } catch (_: Exception) {
            return 10 * 1024 * 1024L
        }
    }

    fun bitmapConfig(): Bitmap.Config {
        return if (Build.VERSION.SDK_INT >= 26) Bitmap.Config.HARDWARE else Bitmap.Config.ARGB_8888
    }

    fun lowRamFraction(context: Context): Double {
        return try {
            val activityManager = checkNotNull(ContextCompat.getSystemService(context, ActivityManager::class.java)) {
                "System service of type ${ActivityManager::class.java} was not found."
            }
            val low = activityManager.isLowRamDevice
            if (low) 0.15 else 0.20
        } catch (_: Exception) {
            0.20
        }
    }

    fun decodeFraction(): Double {
        return if (Build.VERSION.SDK_INT >= 24) {
            0.0
        } else {
            0.5
        }
    }

    fun imageCacheDir(context: Context): File {
        return File(context.cacheDir, "image_cache").apply {
            mkdirs()
        }
    }
}
