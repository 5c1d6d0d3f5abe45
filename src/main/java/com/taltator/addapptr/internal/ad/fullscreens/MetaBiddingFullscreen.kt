/*
 * Adapts a Meta Audience Network bidding interstitial to the RTB DSP interstitial protocol, in two
 * phases. In the first, the caller sets activity, appId, placementId and the delegates, and
 * loadSignals gathers a bidder token and configuration into a parameter map for signalsDelegate.
 * In the second, renderCreative loads an InterstitialAd with the winning bid and keeps extraInfo,
 * and the listener from createListener relays SDK events to adDelegate and requests the tracking
 * URLs. show and unload act on the interstitial that renderCreative stored, so they do nothing
 * useful before it runs.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger
import com.melnoto.sdk.RTBDSPDelegate
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPInterstitialDelegate
import com.melnoto.sdk.protocols.RTBDSPInterstitialProtocol

class MetaBiddingFullscreen : RTBDSPInterstitialProtocol, MetaBiddingHelper.MetaBiddingAdapterInterface {
    override var activity: Activity? = null
    override var adDelegate: RTBDSPInterstitialDelegate? = null
    /**
     * Set only at the end of renderCreative; until then show returns false and unload does
     * nothing.
     */
    private var interstitial: InterstitialAd? = null
    /**
     * Read by the listener when a click or impression fires, so tracking uses the extraInfo from
     * the latest renderCreative.
     */
    private var extraInfo: RTBBidderExtraInfo? = null
    override var placementId: String? = null
    override var signalsDelegate: RTBDSPDelegate? = null
    /**
     * Passed with every adDelegate callback to identify this bidder.
     */
    override var bidderName: String = "meta"
    override var appId: String? = null

    override fun loadSignals() {
        // Without an activity no token is requested and token stays null.
        val token = activity?.let { BidderTokenProvider.getBidderToken(it) }
        val metaBiddingOptions = AdNetworkConfigurationsHelper.getAdNetworkOptions()?.metaBiddingOptions

        // All four values are required; any null reports a failure and returns, so
        // didCollectSignals is never reached in that case.
        if (token == null || metaBiddingOptions == null || appId == null || placementId == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(MetaBiddingFullscreen::class.java, "Failed to load signals: bidder token is empty")
                )
            }
            signalsDelegate?.didFailToCollectSignals(this, "Failed to load signals: bidder token is empty")
            return
        }

        val activity = this.activity
        // Like the check above, a missing activity is logged and reported to signalsDelegate.
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingFullscreen::class.java, "Missing activity"))
            }
            signalsDelegate?.didFailToCollectSignals(this, "Missing activity")
            return
        }

        // The !! on placementId and appId rest on the null check above. For example, with
        // placementId "P" and appId "A" the map holds six entries: placement, app, token, the
        // platform id from the options, the helper version and the test-mode value.
        val params: MutableMap<String, String> = HashMap()
        params[MetaBiddingHelper.Constants.PLACEMENT_ID.value] = placementId!!
        params[MetaBiddingHelper.Constants.APP_ID.value] = appId!!
        params[MetaBiddingHelper.Constants.TOKEN.value] = token
        params[MetaBiddingHelper.Constants.PLATFORM_ID.value] = metaBiddingOptions.platformId
        params[MetaBiddingHelper.Constants.VERSION.value] = MetaBiddingHelper.version
        params[MetaBiddingHelper.Constants.TEST_MODE.value] = "0"

        signalsDelegate?.didCollectSignals(this, params)
    }

    /**
     * Validates activity and then placementId, reporting each miss through
     * dspAdViewDidFailToReceiveAd with bidderName; appId is not checked here.
     */
    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        val activity = this.activity
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingFullscreen::class.java, "Missing activity"))
            }
            adDelegate?.dspAdViewDidFailToReceiveAd(this, "Missing activity", bidderName)
            return
        }

        if (placementId == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingFullscreen::class.java, "Missing placement id"))
            }
            adDelegate?.dspAdViewDidFailToReceiveAd(this, "Missing placement id", bidderName)
            return
        }

        // Stored before loadAd so that listener callbacks from this load find the tracking URLs.
        this.extraInfo = extraInfo

        // initialize the Audience Network SDK
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds
                .buildInitSettings(activity)
                .initialize()
        }

        // Create a interstitial object and begin loading the ad
        val interstitial = InterstitialAd(activity, placementId)
        // The bid payload goes in through withBid; the result arrives later through onAdLoaded or
        // onError on the listener.
        interstitial.loadAd(
            interstitial.buildLoadAdConfig()
                .withAdListener(createListener())
                .withBid(creative)
                .build()
        )

        // Replaces any earlier reference; show and unload act on this instance.
        this.interstitial = interstitial
    }

    override fun show(activity: Activity): Boolean {
        // Returns what the interstitial's show() reports, false without one. The activity argument is not used.
        return interstitial?.show() ?: false
    }

    override fun pause() {
        // no-op
    }

    override fun resume(activity: Activity) {
        // no-op
    }

    override fun unload() {
        // Does nothing when renderCreative never stored an interstitial.
        interstitial?.destroy()
    }

    /**
     * Maps Meta callbacks to adDelegate: displayed to pause, dismissed to resume, error to fail,
     * loaded to receive, and click to click plus a click-tracking request.
     */
    private fun createListener(): InterstitialAdListener {
        return object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingFullscreen::class.java, "Will open ad"))
                }
                adDelegate?.dspAdViewDidPauseForAd(this@MetaBiddingFullscreen, bidderName)
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingFullscreen::class.java, "Did close ad"))
                }
                adDelegate?.dspAdViewDidResumeAfterAd(this@MetaBiddingFullscreen, bidderName)
            }

            override fun onError(ad: Ad, adError: AdError) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(
                            MetaBiddingFullscreen::class.java,
                            "failed to loadad with error: " + adError.errorMessage
                        )
                    )
                }
                adDelegate?.dspAdViewDidFailToReceiveAd(this@MetaBiddingFullscreen, adError.errorMessage, bidderName)
            }

            override fun onAdLoaded(ad: Ad) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(MetaBiddingFullscreen::class.java, "ad loaded: $ad"))
                }
                adDelegate?.dspAdViewDidReceiveAd(this@MetaBiddingFullscreen, bidderName)
            }

            override fun onAdClicked(ad: Ad) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingFullscreen::class.java, "Click on an ad"))
                }
                // Requests the click URL only when renderCreative stored extraInfo that carries
                // one.
                extraInfo?.clickUrl?.let {
                    GetRequest(it, null, null)
                }
                adDelegate?.dspAdViewDidRecordClick(this@MetaBiddingFullscreen, bidderName)
            }

            override fun onLoggingImpression(ad: Ad) {
                // Impressions are not forwarded to adDelegate; only the tracking URL is requested.
                extraInfo?.impressionUrl?.let {
                    GetRequest(it, null, null)
                }
            }
        }
    }
}
