// Stand-ins for the mediation layer's targeting: keywords, content URLs and user data of a placement, and the global
// ones the app (and the server's keywords) set for every placement.
package com.taltator.addapptr.internal.module

import com.taltator.addapptr.AATKitGender

class TargetingInformation(
    val keywordTargetingMap: Map<String, List<String>>?,
    val contentTargetingUrl: String?,
    val multiContentTargetingUrls: List<String>?,
    val userTargeting: UserTargeting? = null
) {
    class UserTargeting(val userID: String?, val gender: AATKitGender?, val keywords: List<String>?, val yearOfBirth: Int?)
}

object GlobalTargetingInformation {
    var keywordTargetingMap: Map<String, List<String>>? = null
    var keywordTargetingFromServer: Map<String, List<String>>? = null
    var contentTargetingUrl: String? = null
    var multiContentTargetingUrls: List<String>? = null
}
