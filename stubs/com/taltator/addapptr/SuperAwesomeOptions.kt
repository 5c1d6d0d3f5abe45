// Stand-in for the mediation layer's public SuperAwesome options: what the app sets for SuperAwesome's interstitials
// and rewarded videos (bumper page, parental gate, orientation, close button); unset options leave the SDK's own.
package com.taltator.addapptr

import android.graphics.drawable.Drawable

class SuperAwesomeOptions(val interstitialAdOptions: AdOptions? = null, val rewardedVideoOptionsOptions: AdOptions? = null) {
    enum class Orientation { PORTRAIT, LANDSCAPE, ANY }

    enum class CloseButtonState { ENABLED, DISABLED, ENABLED_NO_DELAY }

    class AdOptions(
        var bumperPageCustomAppName: String? = null,
        var bumperPageLogo: Drawable? = null,
        var parentalGateEnabled: Boolean? = null,
        var bumperPageEnabled: Boolean? = null,
        var orientation: Orientation? = null,
        var closeButtonState: CloseButtonState? = null,
        var closeButtonAtEnd: Boolean? = null,
        var smallClickEnabled: Boolean? = null,
        var closeButtonWarningEnabled: Boolean? = null
    )
}
