// Stand-in for the display SDK's missing ad placement: the site, page and format ids an ad call names, with its
// keyword targeting, supply chain and seller-defined audiences and content.
package model

import org.json.JSONObject

class AdPlacement @JvmOverloads constructor(
    val siteId: Long,
    val pageId: Long,
    val formatId: Long,
    val keywordTargeting: String? = null,
    val supplyChain: String? = null,
    val sellerDefinedAudiences: List<SellerDefinedData>? = null,
    val sellerDefinedContent: List<SellerDefinedData>? = null,
)

// One seller-defined audience or content entry as the ad call sends it; empty data is left out
class SellerDefinedData(private val json: JSONObject) {
    fun toJson(): JSONObject? = json.takeIf { it.length() > 0 }
}
