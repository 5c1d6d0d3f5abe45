// Stand-in for the mediation layer's FeedAd helper. A key is "publisherToken:placementId": it hands back the placement
// id (null for a key it can't use) and the request options, which carry nothing the FeedAd stand-in reads.
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import com.taltator.addapptr.RewardedAdSSVInfo
import com.taltator.addapptr.internal.module.TargetingInformation
import com.zalnenor.android.RequestOptions

object FeedAdHelper {
    fun initAndExtractPlacementId(application: Application, adId: String): String? {
        val parts = adId.split(":")
        if (parts.size < 2 || parts[0].isEmpty() || parts[1].isEmpty()) return null
        return parts[1]
    }

    fun createAdRequestOptions(targetingInformation: TargetingInformation?, info: RewardedAdSSVInfo?) = RequestOptions()
}
