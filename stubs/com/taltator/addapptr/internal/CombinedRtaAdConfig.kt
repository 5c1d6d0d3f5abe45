// Stand-in for the mediation layer's combined config: several ad configs that take part in one request together.
package com.taltator.addapptr.internal

import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

class CombinedRtaAdConfig(val adConfigs: List<AdConfig>) : AbstractAdConfig() {
    override fun copy() = CombinedRtaAdConfig(adConfigs.map { it.copy() })

    override fun toString() = "CombinedRtaAdConfig($adConfigs)"
}
