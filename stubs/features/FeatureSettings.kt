// Stand-in for the web-ad SDK's MRAID feature support (com.zendelia.visx), from what the device offers.
package features

import android.content.Context
import android.content.pm.PackageManager

object FeatureSettings {
    fun getSupportedFeatures(context: Context): HashMap<String?, Any?> {
        val telephony = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        return hashMapOf(
            "sms" to telephony,
            "tel" to telephony,
            "calendar" to true,
            "storePicture" to true,
            "inlineVideo" to true
        )
    }
}
