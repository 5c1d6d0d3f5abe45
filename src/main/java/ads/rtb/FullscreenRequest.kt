/*
 * Sends a fullscreen bid request, deferring it until the advertising ID is ready, in the same way
 * as the banner path. The bid is built with the BANNER format and no width or height. Signals are
 * required here rather than nullable.
 */
package ads.rtb

import ads.rtb.bid.AdFormat
import com.melnoto.sdk.RTBFullscreenRequestConfiguration
import rtb.consent.RtbConsentHelper

class FullscreenRequest : RtbRequestBase() {
    fun requestFullscreen(config: RTBFullscreenRequestConfiguration, signals: Map<String, Any>): Unit =
        synchronized(RtbConsentHelper) {
            if (RtbConsentHelper.advertisingIdReady)
                loadFullscreen(this, config, signals)
            else
                RtbConsentHelper.pendingCallbacks.add { loadFullscreen(this, config, signals) }
        }

    companion object {
        private fun loadFullscreen(fullscreenRequest: FullscreenRequest,
                                   config: RTBFullscreenRequestConfiguration,
                                   signals: Map<String, Any>) {
            val rtbRequest = RtbRequest()
            val bidRequest =  buildRequest(config, AdFormat.BANNER)

            rtbRequest.params = bidRequest.toParams()
            // Any signal key that matches a bid param replaces that param's value.
            if (signals.isNotEmpty()) rtbRequest.params.putAll(signals)
            fullscreenRequest.sendRequest(rtbRequest)
        }
    }
}
