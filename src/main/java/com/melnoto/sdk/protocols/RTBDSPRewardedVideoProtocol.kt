/*
 * Rewarded video ad contract adding its own delegate and a show call that returns a Boolean.
 */
package com.melnoto.sdk.protocols

import android.app.Activity

interface RTBDSPRewardedVideoProtocol: RTBDSPAdProtocol {

    var adDelegate: RTBDSPRewardedVideoDelegate?

    fun show(bannerActivity: Activity): Boolean
}
