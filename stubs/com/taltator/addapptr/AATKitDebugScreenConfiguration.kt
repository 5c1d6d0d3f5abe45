// Stand-in for the mediation layer's public debug screen settings: which sections the shake screen shows, its title
// and logo (a drawable, else a resource) with the logo's place, and the address its report is shared to.
package com.taltator.addapptr

import android.graphics.drawable.Drawable

class AATKitDebugScreenConfiguration(
    var appLogoDrawable: Drawable? = null,
    var appLogoFromResources: Int? = null,
    var title: String? = null,
    var logoAlignment: AATKitShakeScreenLogoAlignment? = null,
    var shareEmail: String? = null
) {
    enum class AATKitShakeScreenLogoAlignment { Center, Left, Right }

    var showBundleId = true
    var showTestMode = true
    var showConsent = true
    var showLoadedAndLoadingAds = true
    var showAvailableNetworks = true
    var showDisabledNetworks = true
    var showRemovedNetworkSDKs = true
    var showUnsupportedNetworks = true
    var showExtraSDKs = true
    var showDeviceType = true
    var showAdvertisingId = true
    var showDeviceFilteredRulesToggle = true
    var showDebugLogsToggle = true
    var showCloseButton = true
}
