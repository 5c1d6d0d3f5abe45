// Stand-in for the mediation layer's Smaato helper. A key is "publisherId:adSpaceId": it initialises Smaato with the
// publisher id once and hands back the ad space id; the placement's user keywords become Smaato's keywords.
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import com.smaato.sdk.core.SmaatoSdk
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.TargetingInformation

object SmaatoHelper {
    fun initAndExtractAdSpaceId(adId: String, application: Application): ActionResult<String> {
        val parts = adId.split(":")
        if (parts.size < 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return ActionResult.Error("Not enough arguments for Smaato config! Check your network key configuration.")
        }
        if (SmaatoSdk.publisherId != parts[0]) SmaatoSdk.init(application, parts[0])
        return ActionResult.Success(parts[1])
    }

    fun setTargeting(targetingInformation: TargetingInformation?) {
        SmaatoSdk.keywords = targetingInformation?.userTargeting?.keywords?.joinToString(",")
    }
}
