/*
 * Drives a banner load. loadAd clears the previous response and asks the signal collector to
 * gather signals for the current bidders. When the signals arrive, it issues the banner request.
 * The result comes back through the AdRequestForwarder installed in init, which stores
 * currentResponse and uses findBidderProtocol to choose the adapter that renders the ad.
 * dspListener wraps this loader for adapter events, and both forwarders post delegate calls onto
 * the main-looper handler.
 */
package ads.bannerloader

import android.os.Handler
import android.os.Looper
import com.melnoto.sdk.RTBBannerRequestConfiguration
import com.melnoto.sdk.RTBBannerSize
import com.melnoto.sdk.RTBDSPSignalCollector
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol
import ads.rtb.BannerRequest
import logging.Log2
import logging.LogTag
import rtb.RTBResponse as RtbResponse

class BannerAdLoader(
    val delegate: LoaderDelegate
) {

    companion object {

        private val tag = LogTag { "RTBAdLoader" }

        /**
         * Runs from loadAd's collector callback and passes the configuration and size captured
         * when loadAd was called, together with the collected options, to the banner request.
         */
        private fun onSignalsCollected(
            loader: BannerAdLoader,
            configuration: RTBBannerRequestConfiguration,
            size: RTBBannerSize,
            options: Map<String, Any>,
            list: List<*>
        ) {
            if (Log2.isLoggable(3)) {
                Log2.log(3, Log2.format(loader.logTag, "will load with placementId: ${configuration.placementId}, for appId: ${configuration.bundleId}"))
            }

            loader.adRequester.requestBanner(
                configuration,
                size,
                options
            )
        }
    }

    val logTag: LogTag = tag
    val sdkName: String = "Northbid"

    val adRequester: BannerRequest = BannerRequest()

    val signalCollector: RTBDSPSignalCollector = RTBDSPSignalCollector()

    /**
     * While this is null, findBidderProtocol returns null and the collector receives null.
     */
    var bidders: List<RTBDSPBannerProtocol>? = null
    val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set by AdRequestForwarder on success and cleared on failure and at each loadAd; it is read
     * to pick the bidder and to report loads.
     */
    var currentResponse: RtbResponse? = null

    /**
     * Must stay after adRequester's declaration, because Kotlin runs property initializers and
     * init blocks in source order; placed earlier, adRequester would still be unset.
     */
    init {
        adRequester.listener = AdRequestForwarder(this)
    }

    val dspListener: DspDelegateForwarder = DspDelegateForwarder(this)

    /**
     * Returns the first bidder whose bidderName equals the current response's bidder, or null when
     * bidders is unset or no name matches.
     */
    fun findBidderProtocol(): RTBDSPBannerProtocol? {
        val bidders = bidders ?: return null
        val bidder = currentResponse?.bidder
        return bidders.firstOrNull { protocol ->
            protocol.bidderName == bidder
        }
    }

    fun loadAd(
        configuration: RTBBannerRequestConfiguration,
        bannerSize: RTBBannerSize
    ) {
        // Cleared first so that state from a previous load is not used while the new request is in
        // flight.
        currentResponse = null

        val listener: (Map<String, Any>, List<*>) -> Unit = { options, list ->
            onSignalsCollected(
                this@BannerAdLoader,
                configuration,
                bannerSize,
                options,
                list
            )
        }
        signalCollector.collectSignal(bidders, listener)
    }
}
