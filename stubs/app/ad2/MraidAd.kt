// Stand-in for the display SDK's missing MRAID ad model: the HTML of an ad and its size; an ad without HTML is no MRAID
// ad.
package app.ad2

import app.error.AdValidationException

data class MraidAd(val html: String, val width: Int?, val height: Int?) {
    companion object {
        @Throws(AdValidationException::class)
        fun from(ad: Ad2): MraidAd {
            val html = ad.html?.takeIf { it.isNotBlank() } ?: throw AdValidationException("Invalid MRAID ad: missing HTML")
            return MraidAd(html, ad.creativeWidth(), ad.creativeHeight())
        }
    }
}
