/*
 * Shows a Kidoz banner that fills the parent's width. It is accepted only for multiple-size banner
 * configs, where loadInternal initialises Kidoz, sets a custom layout size and starts loading a
 * KidozBannerView; the callback then shows the view, attaches the click listener and reports the
 * load.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.KidozHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import net.kidoz.ads.banner.KidozBannerAdCallback
import net.kidoz.ads.banner.KidozBannerView
import net.kidoz.sdk.KidozError

@RestrictTo
internal class KidozBanner : BannerAd() {

    override var customSize: CustomSize? = null

    private var kidozBanner: KidozBannerView? = null

    /**
     * Only load, failure and click reach the listener; shown, closed, show failure and impression
     * callbacks are ignored.
     */
    private fun createKidozBannerAdCallback() = object : KidozBannerAdCallback {
        override fun onAdLoaded() {
            // The view is shown and its click listener set before the load is reported.
            kidozBanner?.let {
                it.show()
            }
            // A click reports a pause for the ad before the click itself.
            kidozBanner?.setOnClickListener {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            notifyListenerThatAdWasLoaded()
        }

        override fun onAdFailedToLoad(error: KidozError) {
            notifyListenerThatAdFailedToLoad(error.message)
        }

        override fun onAdShown() {}
        override fun onAdClosed() {}
        override fun onAdFailedToShow(error: KidozError) {}
        override fun onAdImpression() {}
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsiblePosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
        gpid: String?
    ): Boolean {
        // Any size but MultipleSizes logs a warning and returns false without notifying the
        // listener of a failure.
        if (size == BannerSize.MultipleSizes) {
            when (val result = KidozHelper.initialize(activity, adId)) {
                is ActionResult.Error -> {
                    notifyListenerThatAdFailedToLoad(result.message)
                    return false
                }
                is ActionResult.Success -> {
                    // proceed
                }
            }
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        KidozBanner::class.java,
                        "Kidoz supports only config with multi-size banners. Check your network key configuration."
                    )
                )
            }
            return false
        }

        // Width matches the parent and height wraps the content.
        customSize =
            CustomSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        kidozBanner = KidozBannerView(activity)
        kidozBanner?.bannerCallback = createKidozBannerAdCallback()
        // The layout is set up without showing the view; showing waits for onAdLoaded.
        kidozBanner?.setLayoutWithoutShowing()
        kidozBanner?.load()

        return true
    }

    override fun unloadInternal() {
        // Unhooks the view's click listener and callback, then drops the reference.
        kidozBanner?.setOnClickListener(null)
        kidozBanner?.bannerCallback = null
        kidozBanner = null
    }

    override val bannerView: View?
        get() = kidozBanner
}
