// Stand-ins for the mediation layer's placements: each keeps the configs handed to it. A sticky banner placement has
// one size; an infeed one asks its request config handler whether a config fits.
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

open class PlacementImplementation(
    val adType: AdType,
    val reportingName: String,
    val isAcceptsGeneralRules: Boolean = true
) {
    val configs = mutableListOf<AdConfig>()
    /** What the debug screen shows of this placement, kept up to date by the layer. */
    var debugInfo = PlacementDebugInfo(reportingName, adType.name, null, 0, 0, 0, "", false, false)

    fun addConfig(config: AdConfig) {
        configs.add(config)
    }

    override fun toString() = "$reportingName ($adType)"
}

abstract class ClassicBannerPlacementAbstract(reportingName: String, val size: BannerSize, acceptsGeneralRules: Boolean = true) :
    PlacementImplementation(AdType.BANNER, reportingName, acceptsGeneralRules)

class InfeedBannerPlacementImplementation(reportingName: String, acceptsGeneralRules: Boolean = true) :
    PlacementImplementation(AdType.BANNER, reportingName, acceptsGeneralRules) {
    val size = BannerSize.MultipleSizes
    val requestConfigHandler = RequestConfigHandler()

    class RequestConfigHandler {
        fun isConfigSupported(config: AdConfig, size: BannerSize) = config.supportedPlacementSizes.contains(size)
    }
}

object AdController {
    /** Networks that may use keyword targeting; empty: all of them. */
    var networkWhitelistForTargeting: Set<AdNetwork> = emptySet()
}
