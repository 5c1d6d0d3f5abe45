package app.ad2

import app.error.AdRequestException

/**
 * Data model to store all interstitial ad parameters from [Ad2] `vast`.
 *
 * @param duration Ad duration. `-1` if absent.
 * @param isSkippable Whether the creative can be skipped.
 * @param shouldCloseOnClick Close ad if clicked.
 * @param closeButtonAppearanceDelay Time to wait before showing the close button.
 * @param autoCloseWhenVideoEnds Close ad when video ends.
 */
data class InterstitialSettings(val duration: Int,
                                val shouldCloseOnClick: Boolean,
                                val closeButtonAppearanceDelay: Int,
                                val autoCloseWhenVideoEnds: Boolean,
                                val isSkippable: Boolean) {

    companion object {
        /**
         * Creates [InterstitialSettings] from valid [Ad2] `vast`.
         * @throws [AdRequestException] When [ad] is not an interstitial.
         */
        fun create(ad: Ad2): InterstitialSettings {
            // Checked before any field is read, so a non-interstitial ad never yields settings.
            if (ad.format() != AdFormat2.INTERSTITIAL) {
                throw AdRequestException("${AdFormat2.INTERSTITIAL} format is expected but ${ad.format()} ad format was received")
            }

            val duration = ad.duration() ?: -1
            val maxCloseButtonAppearanceDelay = ad.maxCloseButtonAppearanceDelay() ?: 0
            // The close button waits for the shorter of the two only when the duration is known
            // and positive. For example, duration 5 and max 10 give 5, duration 15 and max 10 give
            // 10, and an absent duration (-1) gives the max.
            val closeButtonAppearanceDelay = if (duration in 1 until maxCloseButtonAppearanceDelay) {
                duration
            } else {
                maxCloseButtonAppearanceDelay
            }
            val shouldCloseOnClick = ad.shouldCloseOnClick() ?: false
            val autoCloseWhenVideoEnds = ad.autoCloseWhenVideoEnds() ?: false
            // Only a value of exactly 1 makes the creative non-skippable. Any other number counts
            // as skippable.
            val isSkippable =
                ad.skippableValue() != 1 // if the value is null, true is returned, it is skippable by default

            return InterstitialSettings(
                duration,
                shouldCloseOnClick,
                closeButtonAppearanceDelay,
                autoCloseWhenVideoEnds,
                isSkippable
            )
        }
    }
}
