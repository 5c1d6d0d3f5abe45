/*
 * Receives an ad adapter's banner events and forwards each one to the loader's delegate. It does
 * this by posting onto the loader's main-looper handler, so delegate methods run on the main
 * thread whichever thread the adapter calls from. Events are reported with the adapter's network
 * name rather than the loader's SDK name. A received ad counts as loaded only when the adapter
 * exposes a banner view and the loader still holds a current response; otherwise it is reported as
 * a failure. Failure, pause, click and resume events are logged at level 3 before forwarding.
 */
package ads.bannerloader

import com.melnoto.sdk.protocols.RTBDSPBannerDelegate
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol
import logging.Log2
import rtb.RTBResponse as RtbResponse

class DspDelegateForwarder(
    private val loader: BannerAdLoader
) : RTBDSPBannerDelegate {

    override fun dspAdViewDidFailToReceiveAd(
        ad: RTBDSPBannerProtocol,
        errorMessage: String,
        networkName: String
    ) {
        if (Log2.isLoggable(3)) {
            Log2.log(3, Log2.format(loader.logTag, "error: $errorMessage - for DSP adapter with name: $networkName"))
        }

        loader.handler.post { notifyFailed(loader, errorMessage, networkName) }
    }

    /**
     * Pause, click and resume carry no response, so only the network name reaches the delegate.
     */
    override fun dspAdViewDidPauseForAd(ad: RTBDSPBannerProtocol, networkName: String) {
        if (Log2.isLoggable(3)) {
            Log2.log(3, Log2.format(loader.logTag, "for DSP adapter with name: $networkName"))
        }

        loader.handler.post { notifyPaused(loader, networkName) }
    }

    override fun dspAdViewDidReceiveAd(ad: RTBDSPBannerProtocol, networkName: String) {
        // Both values are read now, on the calling thread, so the posted callback uses this
        // response even if currentResponse changes before it runs.
        val bannerView = ad.bannerView
        val response = loader.currentResponse

        // currentResponse is null after a failed request or a new loadAd, so in that state even an
        // adapter with a banner view is reported as failing.
        if (bannerView != null && response != null) {
            loader.handler.post { notifyLoaded(loader, response, networkName) }
        } else {
            if (Log2.isLoggable(3)) {
                Log2.log(3, Log2.format(loader.logTag, "Failed to get the banner ad view from the DSP adapter with name: $networkName"))
            }
            // A fixed message is sent because the adapter itself reported success and gave no
            // error text.
            loader.handler.post { notifyFailed(loader, "Failed to get the ad view!", networkName) }
        }
    }

    override fun dspAdViewDidRecordClick(ad: RTBDSPBannerProtocol, networkName: String) {
        if (Log2.isLoggable(3)) {
            Log2.log(3, Log2.format(loader.logTag, "for DSP adapter with name: $networkName"))
        }

        loader.handler.post { notifyClick(loader, networkName) }
    }

    override fun dspAdViewDidResumeAfterAd(ad: RTBDSPBannerProtocol, networkName: String) {
        if (Log2.isLoggable(3)) {
            Log2.log(3, Log2.format(loader.logTag, "for DSP adapter with name: $networkName"))
        }

        loader.handler.post { notifyResumed(loader, networkName) }
    }

    private companion object {

        /**
         * The response stored at receipt is reported under the adapter's network name, whereas
         * AdRequestForwarder's direct path uses sdkName.
         */
        private fun notifyLoaded(
            loader: BannerAdLoader,
            response: RtbResponse,
            networkName: String
        ) {
            loader.delegate.loaderDidLoad(response, networkName)
        }

        private fun notifyPaused(loader: BannerAdLoader, networkName: String) {
            loader.delegate.dspDidPauseForAd(networkName)
        }

        private fun notifyFailed(
            loader: BannerAdLoader,
            message: String,
            networkName: String
        ) {
            loader.delegate.loaderDidFailToLoad(message, networkName)
        }

        private fun notifyClick(loader: BannerAdLoader, networkName: String) {
            loader.delegate.dspDidRecordClick(networkName)
        }

        private fun notifyResumed(loader: BannerAdLoader, networkName: String) {
            loader.delegate.dspDidResumeAfterAd(networkName)
        }
    }
}
