/*
 * Builds a banner bid request and sends it, or defers it until the advertising ID is ready.
 * requestBanner either loads at once or queues a lambda in RtbConsentHelper.pendingCallbacks.
 * loadBanner builds a BANNER-format BidRequest sized from the banner, turns it into params, merges
 * any signals and sends it through the base class.
 */
package ads.rtb

import ads.rtb.bid.AdFormat
import com.melnoto.sdk.RTBBannerRequestConfiguration
import com.melnoto.sdk.RTBBannerSize
import rtb.consent.RtbConsentHelper

class BannerRequest : RtbRequestBase() {
    fun requestBanner(config: RTBBannerRequestConfiguration,
                      bannerSize: RTBBannerSize,
                      signals: Map<String, Any>?): Unit =
        synchronized(RtbConsentHelper) {
            // The readiness check and the enqueue run under the RtbConsentHelper lock, so they act
            // as one step for any other code that synchronizes on that object.
            if (RtbConsentHelper.advertisingIdReady)
                loadBanner(this, config, bannerSize, signals)
            else
                RtbConsentHelper.pendingCallbacks.add { loadBanner(this, config, bannerSize, signals) }
        }

    companion object {
        private fun loadBanner(bannerRequest: BannerRequest,
                               config: RTBBannerRequestConfiguration,
                               bannerSize: RTBBannerSize,
                               signals: Map<String, Any>?) {
            val bidRequest =  buildRequest(config, AdFormat.BANNER).also {
                it.width = bannerSize.width
                it.height = bannerSize.height
            }
            val rtbRequest = RtbRequest().also { rtbRequest ->
                rtbRequest.params = bidRequest.toParams()
                // Signals are merged after the bid params, so a signal with the same key
                // overwrites the bid value. A null or empty signals map leaves the params as
                // built.
                signals?.takeIf { it.isNotEmpty() }?.let { rtbRequest.params.putAll(it) }
            }

            bannerRequest.sendRequest(rtbRequest)
        }
    }
}
