/*
 * Sends a NATIVE-format bid request once the advertising ID is ready, queuing the load in
 * pendingCallbacks until then. The request is built from the native configuration alone.
 */
package ads.rtb

import ads.rtb.bid.AdFormat
import com.melnoto.sdk.RTBNativeAdRequestConfiguration
import rtb.consent.RtbConsentHelper

class NativeRequest : RtbRequestBase() {
    fun requestNative(nativeConfig: RTBNativeAdRequestConfiguration): Unit =
        synchronized(RtbConsentHelper) {
            if (RtbConsentHelper.advertisingIdReady)
                loadNative(this, nativeConfig, null)
            else
                RtbConsentHelper.pendingCallbacks.add { loadNative(this, nativeConfig, null) }
        }

    companion object {
        private fun loadNative(nativeRequest: NativeRequest,
                               config: RTBNativeAdRequestConfiguration,
                               signals: Map<String, Any>?) {
            val rtbRequest = RtbRequest()
            val bidRequest =  buildRequest(config, AdFormat.NATIVE)

            rtbRequest.params = bidRequest.toParams()
            // requestNative always passes null, so on this path no signals are ever merged into
            // the params.
            signals?.takeIf { it.isNotEmpty() }?.let { rtbRequest.params.putAll(it) }
            nativeRequest.sendRequest(rtbRequest)
        }
    }
}
