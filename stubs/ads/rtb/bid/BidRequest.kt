// Stand-in for the RTB SDK's bid request (ads.rtb.bid), which is not in this build: the fields RtbRequestBase fills
// from a request configuration, turned into the GET request's query parameters together with the SDK's settings
// (RTBSDKManager), the consent state (RtbConsentHelper) and the last known location (GeoHelper).
package ads.rtb.bid

import app.device.GeoHelper
import com.melnoto.sdk.RTBSDKManager
import rtb.consent.RtbConsentHelper

enum class AdFormat { BANNER, NATIVE, VIDEO }

class BidRequest(val format: AdFormat, val placementId: Int, val bundleId: String) {
    var bidFloor: Float? = null
    var sellerId: String? = null
    var keywords: String? = null
    var gender: String? = null
    var yearOfBirth: Int? = null
    var userId: String? = null
    var utiqAdtechpass: String? = null
    var gpid: String? = null
    var width: Int? = null
    var height: Int? = null
    var videoFlag: Int? = null

    fun toParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["placementId"] = placementId
        params["bundleId"] = bundleId
        params["format"] = format.name.lowercase()
        params["os"] = "android"
        params["sdkVersion"] = RTBSDKManager.sdkVersion
        width?.let { params["w"] = it }
        height?.let { params["h"] = it }
        videoFlag?.let { params["video"] = it }
        bidFloor?.let { params["bidfloor"] = it }
        sellerId?.let { params["sellerId"] = it }
        gpid?.let { params["gpid"] = it }
        keywords?.let { params["keywords"] = it }
        gender?.let { params["gender"] = it }
        yearOfBirth?.let { params["yob"] = it }
        userId?.let { params["userId"] = it }
        utiqAdtechpass?.let { params["utiq"] = it }

        // Regulations and consent
        params["gdpr"] = if (RTBSDKManager.isGDPRApplies) 1 else 0
        RtbConsentHelper.consentReader.consentString?.let { params["gdpr_consent"] = it }
        RtbConsentHelper.usPrivacyReader.usPrivacyString?.let { params["us_privacy"] = it }
        RTBSDKManager.isChildDirected?.let { params["coppa"] = if (it) 1 else 0 }
        RTBSDKManager.isPaid?.let { params["paid"] = if (it) 1 else 0 }
        if (RTBSDKManager.testModeEnabled == true) params["test"] = 1
        // The advertising id only when consent allows targeting
        RtbConsentHelper.getConsentString()?.let { params["ifa"] = it }
        params["lmt"] = if (RtbConsentHelper.hasLimitAdTracking()) 1 else 0

        GeoHelper.getLastLocation()?.let {
            params["lat"] = it.latitude
            params["lon"] = it.longitude
        }
        return params
    }
}
