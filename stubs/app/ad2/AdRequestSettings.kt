// Stand-in for the display SDK's missing request context: what an ad call tells about the app, the SDK, the device,
// its connection and the user's privacy choices. The consent strings are the IAB ones a consent tool stores in the
// app's default shared preferences; there is no advertising id on this device, so ad tracking counts as limited.
package app.ad2

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import app.DeviceInfoProvider
import network.NetworkUtils
import sdk.SdkInfo
import sdk.display.SdkPlatform
import sdk.display.SdkVersion
import java.util.UUID

class AdRequestSettings internal constructor(
    context: Context,
    deviceInfoProvider: DeviceInfoProvider,
    val connectionType: NetworkUtils.ConnectionType,
) {
    class Consent(val consentString: String)
    class GppConsent(val gppString: String, val gppSid: String)

    class PrivacyInfo(preferences: SharedPreferences) {
        val tcfString = preferences.getString("IABTCF_TCString", null)?.let { Consent(it) }
        val usPrivacy = preferences.getString("IABUSPrivacy_String", null)?.let { Consent(it) }
        val gppConsent = preferences.getString("IABGPP_HDR_GppString", null)?.let {
            GppConsent(it, preferences.getString("IABGPP_GppSID", null) ?: "")
        }

        // Given unless the GDPR applies and purpose 1 (storing and reading on the device) was refused
        val isConsentGiven = preferences.getInt("IABTCF_gdprApplies", 0) != 1 ||
            preferences.getString("IABTCF_PurposeConsents", null)?.startsWith("1") == true
        val isLimitAdTrackingEnabled = true
        val advertisingId: String? = null
        val userId: String? = null
    }

    class SdkDetails(val version: String, val sdkVersionId: Int, val platform: String, val revision: String)
    class CoreSdkInfo(val revision: String)
    class AppInfo(val appName: String, val bundleId: String)
    class DeviceInfo(val language: String)
    class SessionInfo(val token: String)

    val privacyInfo = PrivacyInfo(PreferenceManager.getDefaultSharedPreferences(context))
    val sdkInfo = SdkDetails(SdkInfo.getVersion(), SdkVersion.versionCode(), SdkPlatform.identifier(), SdkInfo.getBuildId())
    val coreSdkInfo = CoreSdkInfo(SdkInfo.getBuildId())
    val appInfo = AppInfo(context.applicationInfo.loadLabel(context.packageManager).toString(), context.packageName)
    val deviceInfo = DeviceInfo(deviceInfoProvider.getLanguage2())
    val sessionInfo = SessionInfo(UUID.randomUUID().toString())
}
