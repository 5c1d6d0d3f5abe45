// Stand-ins for the mediation layer's ad formats: each gives the one load() that the layer's caller calls and the
// loadInternal() form its adapters override; banners hand out their view, native ads their assets.
package com.taltator.addapptr.internal.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.config.AdConfig

abstract class FullscreenAd : Ad() {
    fun load(activity: Activity, config: AdConfig, waterfallId: String, extra: String?): Boolean {
        prepare(activity, config)
        return loadInternal(activity, config.adId, waterfallId, extra)
    }

    protected abstract fun loadInternal(activity: Activity, adId: String, waterfallId: String, extra: String?): Boolean
}

abstract class BannerAd : Ad() {
    class CustomSize(val width: Int, val height: Int, val isFluid: Boolean)

    abstract val bannerView: View?
    open var customSize: CustomSize? = null

    fun load(activity: Activity, config: AdConfig, size: BannerSize, position: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?): Boolean {
        prepare(activity, config)
        return loadInternal(activity, config.adId, size, position, waterfallId, gpid)
    }

    protected abstract fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsiblePosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?): Boolean
}

abstract class NativeAd : Ad() {
    abstract val title: String?
    abstract val description: String?
    abstract val callToAction: String?
    abstract val iconUrl: String?
    abstract val imageUrl: String?
    abstract val advertiser: String?
    open val brandingLogo: View? = null

    fun load(activity: Activity, config: AdConfig, gpid: String?): Boolean {
        prepare(activity, config)
        return loadInternal(activity, config.adId, gpid)
    }

    protected abstract fun loadInternal(activity: Activity, adId: String, gpid: String?): Boolean

    /** Binds the ad's assets to the app's layout: the adapters that need more than the layout do it in their override. */
    open fun attachToLayout(layout: ViewGroup, callToActionView: View?, iconView: View?, brandingLogoView: View?) {}
}
