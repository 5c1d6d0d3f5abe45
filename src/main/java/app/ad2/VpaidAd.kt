package app.ad2

import android.net.Uri
import app.error.AdInflateException

/**
 * Data model to store all VPAID ad parameters from [Ad2] `vast`.
 *
 * @param vpaidUrl The url of a JavaScript VPAID Ad.
 * @param clickThroughUrl Url associated with click through of this creative. Optional.
 * @param adVerifications Ad verifications. Optional.
 * @param vastErrorPixelUrls VAST error pixel urls. Optional.
 * @param vastMarkup Raw VAST markup.
 * @param adParameters The ad parameters. Optional.
 * @param audioMode Audio mode applied to the VPAID ad.
 */
data class VpaidAd(
    val vpaidUrl: String,
    val clickThroughUrl: String?,
    val adVerifications: List<*>?,
    val vastErrorPixelUrls: List<*>?,
    val vastMarkup: String?,
    val adParameters: String?,
    val audioMode: AudioMode
) {

    companion object {
        /**
         * Creates [VpaidAd] from [Ad2] `vast`.
         * @throws [AdInflateException] When `vpaidUrl` is missing or is not pointing to a JavaScript file.
         */
        @Throws(AdInflateException::class)
        fun create(ad: Ad2): VpaidAd {
            // An empty url is rejected the same way as a missing one.
            val vpaidUrl = ad.videoUrl()?.also {
                if (it.isEmpty()) {
                    throw AdInflateException("Invalid VPAID ad : missing VPAID url")
                }
            } ?: throw AdInflateException("Invalid VPAID ad : missing VPAID url")

            // Only the path is checked, case-insensitively, so a query string does not matter:
            // ".../ad.JS?v=2" passes. A url whose parsed path is null is rejected.
            Uri.parse(vpaidUrl).path?.also {
                if (!it.endsWith(".js", ignoreCase = true)) {
                    throw AdInflateException("Invalid VPAID ad : file at url $vpaidUrl is not a valid VPAID creative")
                }
            } ?: throw AdInflateException("Invalid VPAID ad : file at url $vpaidUrl is not a valid VPAID creative")

            // The remaining fields are optional and are passed through without validation.
            return VpaidAd(
                vpaidUrl,
                ad.clickThroughUrl(),
                ad.adVerifications(),
                ad.vastErrorPixelUrls(),
                ad.vastMarkup(),
                ad.adParameters(),
                AudioMode.AudioModeParser.parse(ad.audioMode())
            )
        }
    }
}
