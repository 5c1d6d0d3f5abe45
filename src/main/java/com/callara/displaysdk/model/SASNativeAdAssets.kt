package com.callara.displaysdk.model

import android.view.View

/**
 * The native ad assets.
 *
 * @property title The title
 * @property body The body
 * @property callToAction The call to action
 * @property advertiser The advertiser name
 * @property rating The rating
 * @property iconImage The icon image asset
 * @property mainView The main view asset
 */
data class SASNativeAdAssets(
    val title: String?,
    val body: String?,
    val callToAction: String?,
    val advertiser: String?,
    val rating: Double?,
    val iconImage: ViewAsset?,
    val mainView: ViewAsset?
) {

    /**
     * The view asset
     *
     * @property view The view
     * @property url The url
     * @property width The width
     * @property height The height
     */
    data class ViewAsset(
        val view: View?,
        val url: String?,
        val width: Int?,
        val height: Int?
    )
}
