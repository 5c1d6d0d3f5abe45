/*
 * Receives the outcome of a banner bid request and passes it to the loader's delegate on the main
 * thread. A failure clears the loader's current response and reports the message. A success stores
 * the response and looks for the bidder adapter whose name matches the response's bidder. If one
 * matches, that adapter renders the creative; if none does, the load is reported directly.
 * Delegate calls made here carry the loader's SDK name.
 */
package ads.bannerloader

import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol
import ads.rtb.AdRequestCallback
import logging.Log2
import rtb.RTBResponse as RtbResponse

class AdRequestForwarder(
    private val loader: BannerAdLoader
) : AdRequestCallback {

    override fun requestDidFail(errorMessage: String) {
        if (Log2.isLoggable(3)) {
            Log2.log(3, Log2.format(loader.logTag, "Failure: $errorMessage"))
        }
        // Cleared so that a bidder lookup or a later adapter callback cannot use a response from
        // an earlier request.
        loader.currentResponse = null

        loader.handler.post { notifyFailed(loader, errorMessage) }
    }

    override fun requestDidSuccess(response: RtbResponse) {
        if (Log2.isLoggable(3)) {
            Log2.log(3, Log2.format(loader.logTag, "Ad request success!"))
        }

        // Stored before the lookup, because findBidderProtocol matches against currentResponse's
        // bidder name.
        loader.currentResponse = response
        val bidder = loader.findBidderProtocol()

        // Before rendering, every ${AUCTION_PRICE} in the impression URL is replaced with the
        // toString text of pricingCPM; a null URL stays null.
        if (bidder != null) {
            if (Log2.isLoggable(3)) {
                Log2.log(3, Log2.format(loader.logTag, "Will pass the ad to ${response.bidder}"))
            }

            // modifying the impression URL
            val impressionUrl = response.impressionUrl
                ?.replace("\${AUCTION_PRICE}", response.pricingCPM.toString())

            // rendering on the MAIN_THREAD
            loader.handler.post { renderCreative(bidder, response, impressionUrl) }
        } else {
            // No adapter matched, or no bidder list was set, so the response counts as loaded
            // without rendering.
            loader.handler.post { notifyLoaded(loader, response) }
        }
    }

    private companion object {

        private fun notifyLoaded(loader: BannerAdLoader, response: RtbResponse) {
            loader.delegate.loaderDidLoad(response, loader.sdkName)
        }

        private fun notifyFailed(loader: BannerAdLoader, message: String) {
            loader.delegate.loaderDidFailToLoad(message, loader.sdkName)
        }

        private fun renderCreative(
            bidder: RTBDSPBannerProtocol,
            response: RtbResponse,
            impressionUrl: String?
        ) {
            bidder.renderCreative(
                response.adCreative,
                RTBBidderExtraInfo(response.clickUrl, impressionUrl)
            )
        }
    }
}
