package app.ad2

import android.graphics.Color
import app.error.AdValidationException

/**
 * Data model to store all native video ad parameters from [Ad2] `vast`.
 *
 * @param videoUrl The video url associated with the native ad.
 * @param videoWidth The width of the video.
 * @param videoHeight The height of the video.
 * @param backgroundColor The background color of the player as a `int` ARGB value.
 * Defaults to black if null or invalid.
 * @param blurRadius The radius of the blur effect, capped at 25. Null when absent or not positive.
 * @param clickThroughUrl Url associated with click through of this creative. Optional.
 * @param adVerifications Ad verifications. Optional.
 * @param vastErrorPixelUrls VAST error pixel urls.
 * @param vastMarkup Raw VAST markup.
 * @param audioMode Audio mode applied to the native video ad.
 */
data class NativeVideoAd(
    val videoUrl: String,
    val videoWidth: Int,
    val videoHeight: Int,
    val backgroundColor: Int,
    val blurRadius: Int?,
    val clickThroughUrl: String?,
    val adVerifications: List<*>?,
    val vastErrorPixelUrls: List<*>?,
    val vastMarkup: String?,
    val audioMode: AudioMode
) {

    companion object {
        /**
         * Creates [NativeVideoAd] from [Ad2] `vast`.
         * @throws [AdValidationException] When [videoUrl] or [creativeWidth] or [creativeHeight] is missing.
         */
        @Throws(AdValidationException::class)
        fun create(ad: Ad2): NativeVideoAd {

            // Blur radius parsing
            val blurRadius = ad.blurRadius()?.let {
                val radius = it.toInt()
                // A zero or negative radius means no blur (null). A positive radius is capped, so
                // 40 becomes 25 and 10 stays 10.
                if (radius > 0) {
                    radius.coerceAtMost(25)
                } else {
                    null
                }
            }

            // Background color
            val backgroundColor: Int = ad.backgroundColorHex()?.let {
                try {
                    // The hex value is stored without '#', so the prefix is added here. Malformed
                    // input makes parseColor throw and falls back to black, as a missing value
                    // does.
                    Color.parseColor("#$it")
                } catch (e: Exception) {
                    Color.BLACK
                }
            } ?: Color.BLACK

            // An empty url is rejected the same way as a missing one.
            val videoUrl = ad.videoUrl()?.also {
                if (it.isEmpty()) {
                    throw AdValidationException("Invalid native video ad: missing video url")
                }
            } ?: throw AdValidationException("Invalid native video ad: missing video url")

            // The creative size is required even when a video size is present, because it is the
            // fallback for a missing video width or height.
            val creativeWidth: Int = ad.creativeWidth()
                ?: throw AdValidationException("Invalid native video ad: missing creative size")
            val creativeHeight: Int = ad.creativeHeight()
                ?: throw AdValidationException("Invalid native video ad: missing creative size")

            return NativeVideoAd(
                videoUrl,
                ad.videoWidth() ?: creativeWidth,
                ad.videoHeight() ?: creativeHeight,
                backgroundColor,
                blurRadius,
                ad.clickThroughUrl(),
                ad.adVerifications(),
                ad.vastErrorPixelUrls(),
                ad.vastMarkup(),
                AudioMode.AudioModeParser.parse(ad.audioMode())
            )
        }
    }
}
