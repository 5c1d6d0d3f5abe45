// Stand-in for the mediation layer's ironSource helper. A key is "appKey:instanceId": it starts ironSource's
// demand-only mode with the app key once and hands back the instance id; the user id comes from the rewarded ad's
// verification info, else from the placement's targeting.
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import com.taltator.addapptr.RewardedAdSSVInfo
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.TargetingInformation

object IronSourceHelper {
    fun initAndExtractInstanceId(activity: Activity, adId: String): ActionResult<String> {
        val parts = adId.split(":")
        if (parts.size < 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return ActionResult.Error("Not enough arguments for ironSource config! Check your network key configuration.")
        }
        if (IronSource.getAppKey() != parts[0]) IronSource.initISDemandOnly(activity, parts[0])
        return ActionResult.Success(parts[1])
    }

    fun setupTargeting(targetingInformation: TargetingInformation?, info: RewardedAdSSVInfo? = null) {
        IronSource.setUserId(info?.userId ?: targetingInformation?.userTargeting?.userID)
    }
}
