package com.callara.displaysdk.model

import app.ad2.Ad2
import app.ad2.AdFormat2
import app.error.AdRequestException

/**
 * The native ad.
 *
 * @property title The title
 * @property body The body
 * @property callToAction The call to action
 * @property advertiser The advertiser name
 * @property rating The rating
 * @property iconImageUrl The icon image url
 * @property iconImageWidth The icon image width
 * @property iconImageHeight The icon image height
 * @property coverImageUrl The cover image url
 * @property coverImageWidth The cover image width
 * @property coverImageHeight The cover image height
 */
data class SASNativeAd(
    val title: String?,
    val body: String?,
    val callToAction: String?,
    val advertiser: String?,
    val rating: Double?,
    val iconImageUrl: String?,
    val iconImageWidth: Int?,
    val iconImageHeight: Int?,
    val coverImageUrl: String?,
    val coverImageWidth: Int?,
    val coverImageHeight: Int?
) {

    companion object {
        // Throws when the given ad is not in the native format
        internal fun fromAd(ad: Ad2): SASNativeAd {
            // Only native ads are accepted here. Any other format stops with an AdRequestException
            // naming both the expected and the received format.
            if (ad.format != AdFormat2.NATIVE) {
                throw AdRequestException(
                    "${AdFormat2.NATIVE} format is expected but ${ad.format} ad format was received")
            }

            // Fields are copied as they are, with no check that sizes or rating are present.
            return SASNativeAd(
                title = ad.title,
                body = ad.body,
                callToAction = ad.callToAction,
                advertiser = ad.advertiser,
                rating = ad.rating,
                iconImageUrl = ad.iconImageUrl,
                iconImageWidth = ad.iconImageWidth,
                iconImageHeight = ad.iconImageHeight,
                coverImageUrl = ad.coverImageUrl,
                coverImageWidth = ad.coverImageWidth,
                coverImageHeight = ad.coverImageHeight
            )
        }
    }

    /**
     * Convert this ad to native ad assets
     *
     * @return the native ad assets
     */
    fun toNativeAdAssets(): SASNativeAdAssets {
        // An asset exists only when its url is set. The view is left null, and width or height may
        // still be null.
        val iconViewAsset: SASNativeAdAssets.ViewAsset? = iconImageUrl?.let {
            SASNativeAdAssets.ViewAsset(null, it, iconImageWidth, iconImageHeight)
        }

        // The cover image becomes the main view asset, under the same rule as the icon.
        val mainViewAsset: SASNativeAdAssets.ViewAsset? = coverImageUrl?.let {
            SASNativeAdAssets.ViewAsset(null, it, coverImageWidth, coverImageHeight)
        }

        return SASNativeAdAssets(
            title = title,
            body = body,
            callToAction = callToAction,
            advertiser = advertiser,
            rating = rating,
            iconImage = iconViewAsset,
            mainView = mainViewAsset
        )
    }
}
