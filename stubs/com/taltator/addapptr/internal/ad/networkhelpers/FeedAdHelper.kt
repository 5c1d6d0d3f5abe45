// Stand-in for the mediation layer's FeedAd helper. A key is "publisherToken:placementId": it initialises FeedAd with
// the token once and hands back the placement id (null for a key it can't use); the request options carry the
// rewarded ad's user id and custom parameter, else the placement's user id.
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import com.taltator.addapptr.RewardedAdSSVInfo
import com.taltator.addapptr.internal.module.TargetingInformation
import com.zalnenor.android.FeedAd
import com.zalnenor.android.RequestOptions

object FeedAdHelper {
    fun initAndExtractPlacementId(application: Application, adId: String): String? {
        val parts = adId.split(":")
        if (parts.size < 2 || parts[0].isEmpty() || parts[1].isEmpty()) return null
        if (!FeedAd.isInitialized()) FeedAd.init(application, parts[0])
        return parts[1]
    }

    fun createAdRequestOptions(targetingInformation: TargetingInformation?, info: RewardedAdSSVInfo?): RequestOptions =
        RequestOptions(info?.userId ?: targetingInformation?.userTargeting?.userID, info?.customString)
}
