package app.ad2

import android.content.res.Resources
import android.graphics.Color
import app.error.AdDownloadException
import sdk.display.DimensionConverter

/**
 * Data model to store all parallax ad parameters from [Ad2] `vast`.
 *
 * @param parallaxMode The parallax mode of the ad.
 * @param backgroundColor Background color (as `int` ARGB value). Defaults to black.
 * @param creativeWidth Width of the creative.
 * @param creativeHeight Height of the creative.
 * @param parallaxMargins The left/top/right/bottom margins converted to pixels (as a [ParallaxMargins]).
 */
data class ParallaxAd(
    val parallaxMode: ParallaxMode,
    val backgroundColor: Int,
    val creativeWidth: Int?,
    val creativeHeight: Int?,
    val parallaxMargins: ParallaxMargins?
) {

    /**
     * Parallax ad background image mode.
     */
    enum class ParallaxMode {

        FIXED,

        DYNAMIC
    }

    companion object {
        /**
         * Creates [ParallaxAd] from [Ad2] `vast`.
         * @throws [AdDownloadException] When the [ad] isn't a banner format or the parallax ad mode is missing.
         */
        @Throws(AdDownloadException::class)
        fun create(ad: Ad2, resources: Resources): ParallaxAd {
            // Parallax ads are only built from banner ads, and the format is checked before any
            // parallax field is read.
            if (ad.format() != AdFormat2.BANNER) {
                throw AdDownloadException("${AdFormat2.BANNER} format is expected but ${ad.format()} ad format was received")
            }

            if (ad.parallaxMode() == null) {
                throw AdDownloadException("Invalid parallax ad: missing `parallaxMode`")
            }

            // Only 1 selects DYNAMIC. Any other present value, including an unknown one, falls
            // back to FIXED.
            val parallaxMode: ParallaxMode = when (ad.parallaxMode()) {
                1 -> ParallaxMode.DYNAMIC
                else -> ParallaxMode.FIXED
            }

            val backgroundColor: Int = ad.backgroundColorHex()?.let {
                try {
                    Color.parseColor("#$it")
                } catch (e: Exception) {
                    Color.BLACK
                }
            } ?: Color.BLACK

            // A missing margins map gives null rather than zero margins. Inside the map, a side
            // that is absent or not an Int becomes 0, and Int values are converted to pixels with
            // the given resources.
            val parallaxMargins = ad.parallaxMargins()?.let {
                ParallaxMargins(
                    left = (it["left"] as? Int)?.let { DimensionConverter.toPixels(it, resources) } ?: 0,
                    top = (it["top"] as? Int)?.let { DimensionConverter.toPixels(it, resources) } ?: 0,
                    right = (it["right"] as? Int)?.let { DimensionConverter.toPixels(it, resources) } ?: 0,
                    bottom = (it["bottom"] as? Int)?.let { DimensionConverter.toPixels(it, resources) } ?: 0
                )
            }

            // Width and height come from the parallax fields only and stay null when absent.
            return ParallaxAd(parallaxMode, backgroundColor, ad.parallaxWidth(), ad.parallaxHeight(), parallaxMargins)
        }
    }
}
