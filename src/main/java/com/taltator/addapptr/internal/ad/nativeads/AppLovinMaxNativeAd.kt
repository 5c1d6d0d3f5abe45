/*
 * Adapts AppLovin MAX native ads to the NativeAd base class. loadInternal parses the ad id and
 * initializes the AppLovin SDK. Inside the init callback it creates a MaxNativeAdLoader whose
 * listener stores the loaded MaxAd and forwards click, failure and load events to the base-class
 * notify methods. attachToLayout later asks that loader to render the stored ad into the given
 * layout, and unloadInternal destroys the ad and then the loader. The text, image and logo getters
 * all return null, so the content reaches the screen only through the rendered MaxNativeAdView.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RestrictTo
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.banners.AppLovinMaxBanner
import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class AppLovinMaxNativeAd: NativeAd() {
    internal var nativeAd: MaxAd? = null
    private var nativeAdLoader: MaxNativeAdLoader? = null
    /**
     * Nothing in this class sets this flag to true, so isExpired() returns false here.
     */
    private var isExpired = false

    override val iconUrl: String?
        get() = null
    override val title: String?
        get() = null
    override val description: String?
        get() = null
    override val callToAction: String?
        get() = null
    override val advertiser: String?
        get() = null
    override val imageUrl: String?
        get() = null
    override val brandingLogo: View?
        get() = null
    override fun isExpired(): Boolean = isExpired

    /**
     * Becomes true only once onNativeAdLoaded has stored an ad.
     */
    override fun isReady(): Boolean = (nativeAd != null)


    override fun attachToLayout(layout: ViewGroup, callToActionView: View?, iconView: View?, brandingLogoView: View?) {
        super.attachToLayout(layout, callToActionView, iconView, brandingLogoView)
        // The layout must be a MaxNativeAdView, or the cast throws ClassCastException. Until the
        // SDK init callback has run, nativeAdLoader is null and nothing is rendered.
        nativeAdLoader?.render(layout as MaxNativeAdView, nativeAd)
    }

    /**
     * Before any ad has loaded, nativeAd is null and this yields "creativeId:null".
     */
    override fun getAdditionalInfo(): String = "creativeId:" + nativeAd?.creativeId.toString()

    override fun loadInternal(activity: Activity, adId: String, gpid: String?): Boolean {
        // adId is expected as "sdkKey:adUnitId". For example, "key1:unitA" gives sdkKey "key1" and
        // adUnitId "unitA", any further ":"-separated parts are ignored, and a single part fails
        // here.
        val split = adId.split(":")
        if (split.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(AppLovinMaxBanner::class.java, "Not enough arguments for AppLovinMax config! Check your network key configuration."))
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }
        val sdkKey = split[0]
        val adUnitId = split[1]
        val initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, activity)
            .setMediationProvider("max").build()
        val sdk = AppLovinSdk.getInstance(activity)
        // The user identifier is written to the SDK settings before initialize is called.
        targetingInformation?.let {
            it.userTargeting?.userID?.let { id ->
                sdk.settings.setUserIdentifier(id)
            }
        }
        // Loading continues asynchronously in this init callback, so returning true only means the
        // request was started; success or failure arrives later through the listener.
        sdk.initialize(initConfig) {
            MaxNativeAdLoader(adUnitId, sdk, activity).apply {
                setNativeAdListener(object : MaxNativeAdListener() {
                    override fun onNativeAdClicked(p0: MaxAd) {
                        // On every ad click, pause is notified before the click itself.
                        notifyListenerPauseForAd()
                        notifyListenerThatAdWasClicked()
                    }

                    override fun onNativeAdLoadFailed(p0: String, p1: MaxError) {
                        notifyListenerThatAdFailedToLoad(p0)
                    }

                    override fun onNativeAdLoaded(p0: MaxNativeAdView?, p1: MaxAd) {
                        // A previously loaded ad is released before keeping the new one
                        nativeAd?.let {
                            this@apply.destroy(it)
                        }
                        nativeAd = p1
                        notifyListenerThatAdWasLoaded()
                    }

                })
                // The loader is stored only from this point, so an unload that happens before SDK
                // init completes finds no loader to destroy.
                nativeAdLoader = this
                loadAd()
            }
        }
        return true
    }

    override fun unloadInternal() {
        super.unloadInternal()
        // The stored ad is released through the loader before the loader itself is destroyed.
        if(nativeAd!=null)  nativeAdLoader?.destroy(nativeAd)
        nativeAdLoader?.destroy()
    }

}
