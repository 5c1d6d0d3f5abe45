package imageloader

import kotlin.math.min

/**
 * Picks an image timeout: a default based on the image's role, replaced by the first non-negative
 * value of size then creativeTimeout, and never above 30. Example: size null and creativeTimeout
 * 45 give 30, while both null for a large primary image give 10.
 */
object TimeoutCalculator {
    private const val TIMEOUT_PRIMARY_IMAGE_LARGE = 10
    private const val TIMEOUT_PRIMARY_IMAGE_DEFAULT = 15
    private const val TIMEOUT_SECONDARY_IMAGES = 30
    private const val TIMEOUT_MAXVALUE: Int = 30
    fun calculateTimeout(creativeTimeout: Int?, size: Int?, isLargePrimaryImage: Boolean, isPrimaryImage: Boolean): Int {
        var timeout = if (isPrimaryImage) {
            if (isLargePrimaryImage) TIMEOUT_PRIMARY_IMAGE_LARGE else TIMEOUT_PRIMARY_IMAGE_DEFAULT
        } else {
            TIMEOUT_SECONDARY_IMAGES
        }
        listOf(size, creativeTimeout).firstOrNull { it!=null && it >= 0 }?.let {
            timeout = min(it, TIMEOUT_MAXVALUE)
        }
        if (timeout > TIMEOUT_MAXVALUE) {
            timeout = TIMEOUT_MAXVALUE
        }
        return timeout
    }
}
