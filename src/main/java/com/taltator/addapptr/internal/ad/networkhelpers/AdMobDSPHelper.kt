/*
 * Supplies AdMob DSP adapters with parameter names, a trimmed SDK version and an interface
 * carrying request and ad ids.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import com.taltator.addapptr.AATKit

object AdMobDSPHelper {
    /**
     * Drops everything from the first hyphen on; without a hyphen the full version is returned.
     */
    val version: String
        get() = AATKit.getVersion().substringBefore('-')

    enum class Constants(val value: String) {
        SIGNAL("extadmobsignals"),
        AD_ID("extadmobtagid"),
        ID_HYBRID("extadmobhybrid"),
        VERSION("extadmobadptvers"),
        REQUEST_ID("extadmobplcmntreqid")
    }

    interface AdMobDSPAdapterInterface {
        var requestId: String?
        var adID: String?
    }
}
