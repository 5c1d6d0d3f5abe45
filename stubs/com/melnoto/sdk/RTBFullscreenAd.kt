// Stand-in for the RTB SDK's full screen ad (com.melnoto.sdk.RTBFullscreenAd), which is not in this build. load()
// collects the DSP adapters' signals and sends the bid request (ads.rtb.FullscreenRequest); a bid that a DSP adapter
// won is rendered and shown by that adapter, any other is an MRAID creative that show() opens in
// RTBFullscreenActivity. Its click and its close come back as the activity's broadcasts.
package com.melnoto.sdk

import ads.rtb.AdRequestCallback
import ads.rtb.FullscreenRequest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.melnoto.sdk.internal.adformats.fullscreen.RTBFullscreenActivity
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPInterstitialDelegate
import com.melnoto.sdk.protocols.RTBDSPInterstitialProtocol
import core.SdkManager
import rtb.RTBResponse

class RTBFullscreenAd(private val activity: Activity) {

    var dspAdapters: List<RTBDSPInterstitialProtocol>? = null
    var delegate: RTBFullscreenDelegate? = null

    private val requester = FullscreenRequest()
    private val signalCollector = RTBDSPSignalCollector()
    private var configuration: RTBFullscreenRequestConfiguration? = null
    private var response: RTBResponse? = null
    private var winner: RTBDSPInterstitialProtocol? = null

    private val dspListener = object : RTBDSPInterstitialDelegate {
        override fun dspAdViewDidReceiveAd(ad: RTBDSPInterstitialProtocol, networkName: String) {
            val response = response
            if (response == null) {
                delegate?.fullscreenAdDidFailToReceiveAd(this@RTBFullscreenAd, "No bid for the DSP's ad", networkName)
            } else {
                winner = ad
                delegate?.fullscreenAdDidReceiveAd(this@RTBFullscreenAd, bidInfo(response), networkName)
            }
        }

        override fun dspAdViewDidFailToReceiveAd(ad: RTBDSPInterstitialProtocol, errorMessage: String, networkName: String) {
            delegate?.fullscreenAdDidFailToReceiveAd(this@RTBFullscreenAd, errorMessage, networkName)
        }

        override fun dspAdViewDidRecordClick(ad: RTBDSPInterstitialProtocol, networkName: String) {
            delegate?.fullscreenAdDidRecordClick(this@RTBFullscreenAd, networkName)
        }

        override fun dspAdViewDidPauseForAd(ad: RTBDSPInterstitialProtocol, networkName: String) {
            delegate?.fullscreenAdDidPauseForAd(this@RTBFullscreenAd, networkName)
        }

        override fun dspAdViewDidResumeAfterAd(ad: RTBDSPInterstitialProtocol, networkName: String) {
            delegate?.fullscreenAdDidResumeAfterAd(this@RTBFullscreenAd, networkName)
        }
    }

    /** The shown activity's click and close. */
    private val activityEvents = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ACTION_CLICK) {
                delegate?.fullscreenAdDidRecordClick(this@RTBFullscreenAd, NETWORK_NAME)
            } else {
                context.unregisterReceiver(this)
                delegate?.fullscreenAdDidResumeAfterAd(this@RTBFullscreenAd, NETWORK_NAME)
            }
        }
    }

    init {
        SdkManager.initialize(activity.applicationContext)
        requester.listener = object : AdRequestCallback {
            override fun requestDidSuccess(response: RTBResponse) {
                this@RTBFullscreenAd.response = response
                val bidder = dspAdapters?.firstOrNull { it.bidderName == response.bidder }
                if (bidder != null) {
                    bidder.renderCreative(
                        response.adCreative,
                        RTBBidderExtraInfo(response.clickUrl, response.impressionUrl?.replace(AUCTION_PRICE, response.pricingCPM.toString()))
                    )
                } else {
                    delegate?.fullscreenAdDidReceiveAd(this@RTBFullscreenAd, bidInfo(response), NETWORK_NAME)
                }
            }

            override fun requestDidFail(errorMessage: String) {
                response = null
                delegate?.fullscreenAdDidFailToReceiveAd(this@RTBFullscreenAd, errorMessage, NETWORK_NAME)
            }
        }
    }

    fun load(configuration: RTBFullscreenRequestConfiguration) {
        this.configuration = configuration
        response = null
        winner = null
        dspAdapters?.forEach { it.adDelegate = dspListener }
        signalCollector.collectSignal(dspAdapters) { signals, _ -> requester.requestFullscreen(configuration, signals) }
    }

    /** Shows the loaded ad once; false when none is loaded. */
    fun show(activity: Activity): Boolean {
        winner?.let {
            winner = null
            response = null
            return it.show(activity)
        }
        val response = response ?: return false
        this.response = null
        RTBFullscreenActivity.pendingHtml = response.adCreative.replace(AUCTION_PRICE, response.pricingCPM.toString())
        val context = activity.applicationContext
        val filter = IntentFilter(ACTION_FINISH).apply { addAction(ACTION_CLICK) }
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(activityEvents, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(activityEvents, filter)
        }
        activity.startActivity(
            Intent(activity, RTBFullscreenActivity::class.java)
                .putExtra("Close_button_delay", response.closeButtonDelay)
                .putExtra("Force_native_close_button", configuration?.forceCloseButtonForMraid ?: false)
        )
        delegate?.fullscreenAdDidPauseForAd(this, NETWORK_NAME)
        return true
    }

    private fun bidInfo(response: RTBResponse) =
        RTBBidInfo(response.pricingCPM, response.bidder.orEmpty(), response.creativeId, response.campaignId)

    private companion object {
        const val AUCTION_PRICE = "\${AUCTION_PRICE}"
        const val ACTION_FINISH = "MRAID_FULLSCREEN_ACTIVITY_FINISH"
        const val ACTION_CLICK = "MRAID_FULLSCREEN_ACTIVITY_CLICK"
        /** The network name the SDK's own ads are reported under (as RTBNativeAdLoader's). */
        const val NETWORK_NAME = "ExampleNetwork"
    }
}
