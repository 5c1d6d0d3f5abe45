// Stand-ins for the mediation layer's ad configs: one network's key for one ad type (and, for banners, the placement
// sizes it serves), optionally limited to one placement by name. Copies are independent.
package com.taltator.addapptr.internal.config

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize

abstract class AbstractAdConfig {
    abstract fun copy(): AbstractAdConfig
}

class AdConfig(
    var network: AdNetwork,
    var adId: String,
    var extraInfo: String? = null,
    val size: AdType = AdType.FULLSCREEN,
    val placementName: String? = null,
    val supportedPlacementSizes: Set<BannerSize> = emptySet(),
    val isRtaRule: Boolean = false
) : AbstractAdConfig() {
    override fun copy() = AdConfig(network, adId, extraInfo, size, placementName, supportedPlacementSizes, isRtaRule)

    override fun toString() = "AdConfig($network, $adId, $extraInfo, $size, $placementName)"
}
