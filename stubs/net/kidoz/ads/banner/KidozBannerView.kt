// Stand-in for the KidoZ SDK's banner view: it stays hidden until shown; load asks the SDK for an ad, which has none
// (no fill), so only the load-failed callback comes.
package net.kidoz.ads.banner

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import net.kidoz.sdk.Kidoz
import net.kidoz.sdk.KidozError

interface KidozBannerAdCallback {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: KidozError)
    fun onAdShown()
    fun onAdClosed()
    fun onAdFailedToShow(error: KidozError)
    fun onAdImpression()
}

class KidozBannerView(activity: Activity) : FrameLayout(activity) {
    var bannerCallback: KidozBannerAdCallback? = null
    fun setLayoutWithoutShowing() {
        visibility = View.GONE
    }

    fun load() {
        Kidoz.requestAd { error -> bannerCallback?.onAdFailedToLoad(error) }
    }

    fun show() {
        visibility = View.VISIBLE
        bannerCallback?.onAdShown()
    }
}
