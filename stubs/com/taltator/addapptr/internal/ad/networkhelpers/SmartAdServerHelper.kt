// Stand-in for the mediation layer's Smart AdServer helper. A key is "siteId:pageId:formatId": it hands back the
// placement's arguments, with the keyword targeting as Smart's target string ("key=value1,value2;...") and the app's
// supply chain account as the supply chain object.
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.TargetingInformation

object SmartAdServerHelper {
    class SmartAdServerArguments(val siteId: Long, val pageId: String, val formatId: Long, val target: String?, val supplyChainObject: String?)

    fun initAndPrepareSmartAdServerArguments(
        activity: Activity,
        adId: String,
        targetingInformation: TargetingInformation?,
        supplyChainData: Ad.SupplyChainData?
    ): ActionResult<SmartAdServerArguments> {
        val parts = adId.split(":")
        val siteId = parts.getOrNull(0)?.toLongOrNull()
        val formatId = parts.getOrNull(2)?.toLongOrNull()
        if (siteId == null || formatId == null || parts[1].isEmpty()) {
            return ActionResult.Error("Not enough arguments for Smart AdServer config! Check your network key configuration.")
        }
        val target = targetingInformation?.keywordTargetingMap?.entries?.joinToString(";") { "${it.key}=${it.value.joinToString(",")}" }
        return ActionResult.Success(SmartAdServerArguments(siteId, parts[1], formatId, target, supplyChainData?.accountId))
    }
}
