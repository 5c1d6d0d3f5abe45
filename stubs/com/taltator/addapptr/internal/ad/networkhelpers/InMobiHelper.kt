// Stand-in for the mediation layer's InMobi helper: initialises the InMobi SDK once per account and hands the
// placement's user targeting (year of birth, keywords) to it.
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.internal.module.TargetingInformation

object InMobiHelper {
    var isInitialised = false
        private set
    private var accountId: String? = null

    fun initInMobiSDK(activity: Activity, accountId: String) {
        if (isInitialised && this.accountId == accountId) return
        this.accountId = accountId
        InMobiSdk.init(activity, accountId) { error -> isInitialised = error == null }
    }

    fun prepareUserTargeting(targetingInformation: TargetingInformation?) {
        targetingInformation?.userTargeting?.yearOfBirth?.let { InMobiSdk.setYearOfBirth(it) }
        targetingInformation?.userTargeting?.keywords?.let { InMobiSdk.setKeywords(it.joinToString(",")) }
    }
}
