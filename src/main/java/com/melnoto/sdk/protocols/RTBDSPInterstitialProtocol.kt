/*
 * Interstitial ad contract adding its own delegate and a show call that returns a Boolean.
 */
package com.melnoto.sdk.protocols

import android.app.Activity

interface RTBDSPInterstitialProtocol: RTBDSPAdProtocol {

    var adDelegate: RTBDSPInterstitialDelegate?

    fun show(bannerActivity: Activity): Boolean
}
