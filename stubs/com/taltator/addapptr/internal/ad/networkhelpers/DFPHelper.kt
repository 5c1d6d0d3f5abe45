// Stand-in for the mediation layer's Ad Manager helper: it puts the child account (when the app set one) into an ad
// unit path, "/1234/unit" becoming "/1234,CHILD/unit", and builds a request from the placement's targeting.
package com.taltator.addapptr.internal.ad.networkhelpers

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.taltator.addapptr.internal.module.TargetingInformation

object DFPHelper {
    var childAccountId: String? = null

    fun addChildAccountIdToKey(key: String): String {
        val child = childAccountId ?: return key
        val parts = key.split("/")
        return if (parts.size > 2 && parts[0].isEmpty()) (listOf("", parts[1] + "," + child) + parts.drop(2)).joinToString("/") else key
    }

    fun getAdRequest(targetingInformation: TargetingInformation?): AdManagerAdRequest {
        val builder = AdManagerAdRequest.Builder().setRequestAgent("gravite")
        targetingInformation?.keywordTargetingMap?.forEach { (key, values) -> builder.addCustomTargeting(key, values) }
        targetingInformation?.contentTargetingUrl?.let { builder.setContentUrl(it) }
        return builder.build()
    }
}
