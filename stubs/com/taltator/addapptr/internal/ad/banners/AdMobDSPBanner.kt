// Stand-in for the mediation layer's AdMob bidding banner, which this tree does not hold (its rewarded sibling,
// AdMobDSPRewardedVideo, is the model): it collects Google's bidding signals for the RTB request and renders a won
// bid's ad string in a Google banner view, reporting to the RTB banner's delegate.
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.os.Bundle
import android.util.Size
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback
import com.melnoto.sdk.RTBDSPDelegate
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPBannerDelegate
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol
import com.taltator.addapptr.internal.ad.networkhelpers.AdMobDSPHelper
import com.taltator.addapptr.internal.http.GetRequest

/**
 * Before loadSignals, the caller sets activity, adID and requestId; without any of them it returns
 * without calling either signals callback. On success it sends the query, ad id, hybrid flag,
 * helper version and request id. renderCreative builds no view until setBannerSize has run and
 * activity is set. The view's events go to adDelegate, and the bid's impression and click URLs are
 * sent through GetRequest. unload destroys the view, so bannerView is null afterwards.
 */
internal class AdMobDSPBanner : RTBDSPBannerProtocol, AdMobDSPHelper.AdMobDSPAdapterInterface {
    override var bidderName: String = "Admob"
    override var activity: Activity? = null
    override var adDelegate: RTBDSPBannerDelegate? = null
    override var signalsDelegate: RTBDSPDelegate? = null
    override var adID: String? = null
    override var requestId: String? = null
    private var size: Size? = null
    private var adView: AdView? = null

    override val bannerView: View?
        get() = adView

    override fun setBannerSize(size: Size) {
        this.size = size
    }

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
        QueryInfo.generate(activity, AdFormat.BANNER, request, adID, object : QueryInfoGenerationCallback() {
            override fun onFailure(error: String) {
                signalsDelegate?.didFailToCollectSignals(this@AdMobDSPBanner, error)
            }

            override fun onSuccess(queryInfo: QueryInfo) {
                signalsDelegate?.didCollectSignals(this@AdMobDSPBanner, hashMapOf(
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
        val size = size ?: return
        adView = AdView(activity).apply {
            setAdUnitId(adID)
            setAdSize(AdSize(size.width, size.height))
            setAdListener(object : AdListener() {
                override fun onAdLoaded() = adDelegate?.dspAdViewDidReceiveAd(this@AdMobDSPBanner, bidderName) ?: Unit
                override fun onAdFailedToLoad(error: LoadAdError) =
                    adDelegate?.dspAdViewDidFailToReceiveAd(this@AdMobDSPBanner, error.message, bidderName) ?: Unit
                override fun onAdImpression() {
                    adExtras.impressionUrl?.let { GetRequest(it, null, null) }
                }
                override fun onAdClicked() {
                    adExtras.clickUrl?.let { GetRequest(it, null, null) }
                    adDelegate?.dspAdViewDidPauseForAd(this@AdMobDSPBanner, bidderName)
                    adDelegate?.dspAdViewDidRecordClick(this@AdMobDSPBanner, bidderName)
                }
                override fun onAdClosed() = adDelegate?.dspAdViewDidResumeAfterAd(this@AdMobDSPBanner, bidderName) ?: Unit
            })
            loadAd(AdRequest.Builder().setAdString(adMarkup).build())
        }
    }

    override fun pause() {
        adView?.pause()
    }

    override fun resume(activity: Activity) {
        adView?.resume()
    }

    override fun unload() {
        adView?.destroy()
        adView = null
    }
}
