/*
 * Banner variant of the ad contract, adding a sizable view and a banner delegate.
 */
package com.melnoto.sdk.protocols

import android.util.Size
import android.view.View

interface RTBDSPBannerProtocol: RTBDSPAdProtocol {

    val bannerView: View?

    fun setBannerSize(size: Size)

    var adDelegate: RTBDSPBannerDelegate?
}
