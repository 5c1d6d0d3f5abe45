/*
 * Sends a rewarded-video bid request using the VIDEO format. It follows the same gate as the other
 * requests: load now if the advertising ID is ready, otherwise queue the load in pendingCallbacks.
 */
package ads.rtb

import ads.rtb.bid.AdFormat
import com.melnoto.sdk.RTBRewardedVideoRequestConfiguration
import rtb.consent.RtbConsentHelper

class RewardedVideoRequest : RtbRequestBase() {
    fun requestRewardedVideo(config: RTBRewardedVideoRequestConfiguration, signals: Map<String, Any>): Unit =
        synchronized(RtbConsentHelper) {
            if (RtbConsentHelper.advertisingIdReady)
                loadRewardedVideo(this, config, signals)
            else
                RtbConsentHelper.pendingCallbacks.add { loadRewardedVideo(this, config, signals) }
        }

    companion object {
        private fun loadRewardedVideo(rewardedRequest: RewardedVideoRequest,
                               config: RTBRewardedVideoRequestConfiguration,
                               signals: Map<String, Any>) {
            val rtbRequest = RtbRequest()
            val bidRequest =  buildRequest(config, AdFormat.VIDEO).apply {
                // videoFlag is set before toParams runs, so the flag is carried in the serialized
                // params.
                this.videoFlag = 1
            }

            // Signals are merged after the bid params, so any duplicate key takes the signal's
            // value.
            rtbRequest.params = bidRequest.toParams()
            if (signals.isNotEmpty()) rtbRequest.params.putAll(signals)
            rewardedRequest.sendRequest(rtbRequest)
        }
    }
}
