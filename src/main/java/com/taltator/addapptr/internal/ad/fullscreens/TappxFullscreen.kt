/*
 * Wraps a Tappx interstitial in the FullscreenAd load, show and unload lifecycle. loadInternal
 * initialises the SDK through TappxHelper, creates an interstitial for the ad id with auto-show
 * off, attaches a listener and requests an ad built from the targeting information. The listener
 * passes load success, load failure and clicks to the base class, while the shown and dismissed
 * callbacks do nothing. showInternal shows only a ready interstitial, and unloadInternal destroys
 * it.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.TappxHelper
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxInterstitial
import com.tappx.sdk.android.TappxInterstitialListener

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class TappxFullscreen : FullscreenAd() {

    private fun createTappxInterstitialListener() = object : TappxInterstitialListener {

        override fun onInterstitialLoadFailed(interstitial: TappxInterstitial, error: TappxAdError?) {
            // A null error gives the message "null", because toString is called on a nullable
            // value.
            notifyListenerThatAdFailedToLoad(error.toString())
        }

        override fun onInterstitialLoaded(interstitial: TappxInterstitial) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onInterstitialShown(interstitial: TappxInterstitial) {
        }

        override fun onInterstitialDismissed(interstitial: TappxInterstitial) {
        }

        override fun onInterstitialClicked(interstitial: TappxInterstitial) {
            notifyListenerThatAdWasClicked()
        }
    }

    var tappxInterstitial: TappxInterstitial? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        waterfallId: String,
        logTag: String?
    ): Boolean {
        TappxHelper.init(activity)

        tappxInterstitial = TappxInterstitial(activity, adId).apply {
            // With auto-show off, the ad appears only when showInternal calls show.
            setAutoShowWhenReady(false)
        }

        tappxInterstitial?.setListener(createTappxInterstitialListener())
        tappxInterstitial?.loadAd(TappxHelper.createAdRequest(targetingInformation))
        // Always returns true; the outcome of the request arrives through the listener.
        return true
    }

    public override fun showInternal(): Boolean {
        // Returns false when nothing is loaded yet or the interstitial is not ready.
        if (tappxInterstitial != null && tappxInterstitial!!.isReady()) {
            tappxInterstitial?.show()
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }
        return false
    }

    public override fun unloadInternal() {
        // Unloading before any load does nothing, because the interstitial is still null.
        tappxInterstitial?.destroy()
        tappxInterstitial = null
    }
}
