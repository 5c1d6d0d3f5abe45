// Stand-in for the mediation layer's AdMob bidding interstitial, which this tree does not hold (its rewarded sibling,
// AdMobDSPRewardedVideo, is the model): it collects Google's bidding signals for the RTB request and loads a won
// bid's ad string as a Google interstitial, reporting to the RTB full screen ad's delegate.
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback
import com.melnoto.sdk.RTBDSPDelegate
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPInterstitialDelegate
import com.melnoto.sdk.protocols.RTBDSPInterstitialProtocol
import com.taltator.addapptr.internal.ad.networkhelpers.AdMobDSPHelper
import com.taltator.addapptr.internal.http.GetRequest

/**
 * Before loadSignals, the caller sets activity, adID and requestId; without any of them it returns
 * silently. renderCreative needs activity and adID, and the interstitial is stored only after a
 * successful load. Until then show returns false, and again after unload, which only drops the
 * stored ad. Showing and dismissal reach adDelegate as pause and resume. Impression and click send
 * the bid's tracking URLs through GetRequest.
 */
internal class AdMobDSPFullscreen : RTBDSPInterstitialProtocol, AdMobDSPHelper.AdMobDSPAdapterInterface {
    override var bidderName: String = "Admob"
    override var activity: Activity? = null
    override var adDelegate: RTBDSPInterstitialDelegate? = null
    override var signalsDelegate: RTBDSPDelegate? = null
    override var adID: String? = null
    override var requestId: String? = null
    private var interstitial: InterstitialAd? = null

    override fun loadSignals() {
        val activity = activity ?: return
        val adID = adID ?: return
        val requestId = requestId ?: return
        val extras = Bundle().apply {
            putString("placement_req_id", requestId)
            putString("query_info_type", "requester_type_2")
            putBoolean("is_hybrid_setup", true)
        }
        val request = AdRequest.Builder().setRequestAgent("gravite").addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        QueryInfo.generate(activity, AdFormat.INTERSTITIAL, request, adID, object : QueryInfoGenerationCallback() {
            override fun onFailure(error: String) {
                signalsDelegate?.didFailToCollectSignals(this@AdMobDSPFullscreen, error)
            }

            override fun onSuccess(queryInfo: QueryInfo) {
                signalsDelegate?.didCollectSignals(this@AdMobDSPFullscreen, hashMapOf(
                    AdMobDSPHelper.Constants.SIGNAL.value to queryInfo.query,
                    AdMobDSPHelper.Constants.AD_ID.value to adID,
                    AdMobDSPHelper.Constants.ID_HYBRID.value to "1",
                    AdMobDSPHelper.Constants.VERSION.value to AdMobDSPHelper.version,
                    AdMobDSPHelper.Constants.REQUEST_ID.value to requestId
                ))
            }
        })
    }

    override fun renderCreative(adMarkup: String, adExtras: RTBBidderExtraInfo) {
        val activity = activity ?: return
        val adID = adID ?: return
        InterstitialAd.load(activity, adID, AdRequest.Builder().setAdString(adMarkup).build(), object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                adDelegate?.dspAdViewDidFailToReceiveAd(this@AdMobDSPFullscreen, error.message, bidderName)
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                interstitial = ad
                ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdImpression() {
                        adExtras.impressionUrl?.let { GetRequest(it, null, null) }
                    }
                    override fun onAdClicked() {
                        adExtras.clickUrl?.let { GetRequest(it, null, null) }
                        adDelegate?.dspAdViewDidRecordClick(this@AdMobDSPFullscreen, bidderName)
                    }
                    override fun onAdShowedFullScreenContent() = adDelegate?.dspAdViewDidPauseForAd(this@AdMobDSPFullscreen, bidderName) ?: Unit
                    override fun onAdDismissedFullScreenContent() = adDelegate?.dspAdViewDidResumeAfterAd(this@AdMobDSPFullscreen, bidderName) ?: Unit
                })
                adDelegate?.dspAdViewDidReceiveAd(this@AdMobDSPFullscreen, bidderName)
            }
        })
    }

    override fun show(bannerActivity: Activity): Boolean {
        val ad = interstitial ?: return false
        ad.show(bannerActivity)
        return true
    }

    override fun pause() {}

    override fun resume(activity: Activity) {}

    override fun unload() {
        interstitial = null
    }
}
