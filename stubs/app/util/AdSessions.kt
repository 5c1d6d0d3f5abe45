// Stand-in for the RTB SDK's OM SDK settings (app.util.AdSessions), which are not in this build: the partner that names
// the SDK in each measurement session and the OM SDK's script for native sessions (no script is bundled here).
package app.util

import com.iab.omid.library.addapptr.adsession.Partner
import com.melnoto.sdk.RTBSDKManager

object AdSessions {
    val partner: Partner = Partner.createPartner("Gravite", RTBSDKManager.sdkVersion)
    const val omidJsScript = ""
}
