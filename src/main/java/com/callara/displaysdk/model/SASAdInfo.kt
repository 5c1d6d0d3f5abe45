package com.callara.displaysdk.model

import app.ad2.Ad2
import app.ad2.AdFormat2
import dsa.AdRender
import dsa.PubRender

/**
 * SAS Ad information
 *
 * @property insertionId The insertion identifier
 * @property aspectRatio The aspect ratio (width / height) of the creative, -1.0 for native ads
 * @property mediationSdkName The name of the mediation SDK, if any
 * @property programmaticInfo The programmatic info, if the ad is bought programmatically
 * @property digitalServiceAct The Digital Service Act information
 * @property extraParameters The extra parameters
 */
data class SASAdInfo(
    val insertionId: String?,
    val aspectRatio: Double?,
    val mediationSdkName: String?,
    val programmaticInfo: ProgrammaticInfo?,
    val digitalServiceAct: DigitalServiceAct?,
    val extraParameters: Map< *,  *>
) {

    /**
     * The programmatic info
     *
     * @property advertiserId The advertiser identifier
     * @property auctionId The auction identifier
     * @property buyerId The buyer identifier
     * @property campaignId The campaign identifier
     * @property creativeId The creative identifier
     * @property dealId The deal identifier
     * @property dspId The DSP identifier
     * @property publisherId The publisher identifier
     * @property clearedPricePublisherCurrency The cleared price for the publisher currency
     * @property publisherCurrencyCode The publisher currency code
     * @property externalDealId The external deal identifier
     */
    data class ProgrammaticInfo(
        val advertiserId: String?,
        val auctionId: String?,
        val buyerId: String?,
        val campaignId: String?,
        val creativeId: String?,
        val dealId: String?,
        val dspId: String?,
        val publisherId: String?,
        val clearedPricePublisherCurrency: String?,
        val publisherCurrencyCode: String?,
        val externalDealId: String?
    ) {
        companion object {
            internal fun fromRtbMap(map: Map< *,  *>?): ProgrammaticInfo? {
                // Returns null when the map is null, has no "rtb" entry, or that entry is not a
                // map. Inside it, each value that is missing or not a String becomes null rather
                // than failing.
                val rtbMap: Map< *,  *>? = (map?.get("rtb") as? Map< *,  *>)

                return rtbMap?.let {
                    ProgrammaticInfo(
                        advertiserId = rtbMap["advertiserId"] as? String,
                        auctionId = rtbMap["auctionId"] as? String,
                        buyerId = rtbMap["buyerId"] as? String,
                        campaignId = rtbMap["campaignId"] as? String,
                        creativeId = rtbMap["creativeId"] as? String,
                        dealId = rtbMap["dealId"] as? String,
                        dspId = rtbMap["dspId"] as? String,
                        publisherId = rtbMap["publisherId"] as? String,
                        clearedPricePublisherCurrency = rtbMap["clearedPricePublisherCurrency"] as? String,
                        publisherCurrencyCode = rtbMap["publisherCurrencyCode"] as? String,
                        externalDealId = rtbMap["externalDealId"] as? String
                    )
                }
            }
        }
    }

    /**
     * The Digital Service Act information
     */
    data class DigitalServiceAct(
        val behalf: String,
        val paid: String,
        val adRender: AdRender,
        val pubRender: PubRender,
        val transparency: List< *>
    )

    companion object {
        internal fun fromAd(
            ad: Ad2,
            mediationSdkNameFilled: String? = null
        ): SASAdInfo {
            val width = ad.width
            val height = ad.height
            // Native ads always get -1.0, even when width and height are known. Otherwise the
            // ratio needs both sizes and a non-zero height, because dividing by a zero height
            // would give Infinity or NaN instead of failing. For example, 320 by 50 gives 6.4. Any
            // other case yields null.
            val aspectRatio: Double? = when {
                ad.format == AdFormat2.NATIVE -> -1.0
                width != null && height != null && height != 0 -> width.toDouble() / height.toDouble()
                else -> null
            }

            // This is null when the ad carries no Digital Services Act info; otherwise the fields
            // are copied one to one.
            val digitalServiceAct = ad.digitalServiceActInfo?.let {
                DigitalServiceAct(
                    behalf = it.behalf,
                    paid = it.paid,
                    adRender = it.adRender,
                    pubRender = it.pubRender,
                    transparency = it.transparency
                )
            }

            // This reads the unfiltered parameters. filterExtraParameters drops the "rtb" key, so
            // this must run on ad.extraParameters and not on the filtered map.
            val programmaticInfo = ProgrammaticInfo.fromRtbMap(ad.extraParameters)

            return SASAdInfo(
                insertionId = ad.insertionId,
                aspectRatio = aspectRatio,
                mediationSdkName = mediationSdkNameFilled,
                programmaticInfo = programmaticInfo,
                digitalServiceAct = digitalServiceAct,
                extraParameters = filterExtraParameters(ad.extraParameters)
            )
        }

        // Drops the keys that are already exposed as dedicated fields
        private fun filterExtraParameters(extraParams: Map< *,  *>?): Map< *,  *> {
            // A null map gives an empty map, so extraParameters is never null. Keys that are not
            // among these strings are kept untouched.
            return extraParams?.filterKeys { key ->
                when (key) {
                    "advertiserId",
                    "campaignId",
                    "creativeId",
                    "insertionId",
                    "templateId",
                    "rtb" -> false
                    else -> true
                }
            } ?: emptyMap<Any?, Any?>()
        }
    }

}
