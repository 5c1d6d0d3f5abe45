/*
 * Holds one bid response for a placement, including creative markup, optional size, price and
 * tracking URLs; Serializable, with adCreative, impressionUrl and clickUrl kept mutable.
 */
package rtb

import java.io.Serializable

data class RTBResponse(
        val placementId: Int,
        var adCreative: String,
        val width: Int?,
        val height: Int?,
        val deal: String?,
        val pricingCPM: Float,
        val bidder: String?,
        val closeButtonDelay: Int,
        var impressionUrl: String?,
        var clickUrl: String?,
        val creativeId: String?,
        val campaignId: String?
) : Serializable
