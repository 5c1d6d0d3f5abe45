// Stand-in for the display SDK's missing ad-load reporter (its remote logger): logs each step of an ad call, the media
// it plays, the ad an adapter loads and why it failed, VAST errors and OM session errors through android.util.Log.
package reporting

import android.util.Log
import app.logging2.EventSink
import app.logging2.LogHandler
import log.node.MediaLogNode
import model.AdPlacement

open class AdLoadReporter : EventSink, LogHandler {
    open fun onAdRequest(adPlacement: AdPlacement, url: String, parameters: Map<String, Any?>) {
        Log.d(TAG, "ad request for page ${adPlacement.pageId}: $url $parameters")
    }

    open fun onAdResponse(response: String, isEmpty: Boolean) {
        Log.d(TAG, if (isEmpty) "empty ad response" else "ad response of ${response.length} characters")
    }

    open fun onAdRequestTimeout(exception: Exception) {
        Log.w(TAG, "ad request timed out: ${exception.message}")
    }

    open fun onAdRequestError(exception: Exception) {
        Log.w(TAG, "ad request failed: $exception")
    }

    open fun onVideoLoadStarted() {
        Log.d(TAG, "video load started")
    }

    open fun logMediaInfo(type: MediaLogNode.MediaType2, container: MediaLogNode.ContainerType, url: String, bitrate: Long,
                          width: Long, height: Long, duration: Long) {
        Log.d(TAG, "media: ${MediaLogNode(type, container, url, bitrate, width, height, duration).getJsonObject()}")
    }

    // The ad an adapter is loading, named in the reports that follow
    private val loadingAd = mutableMapOf<String, Any?>()

    fun setCampaignId(campaignId: String?) {
        loadingAd["campaignId"] = campaignId
    }

    fun setCreativeId(creativeId: String?) {
        loadingAd["creativeId"] = creativeId
    }

    fun setAdapterClassName(adapterClassName: String?) {
        loadingAd["adapter"] = adapterClassName
    }

    fun setMappingsGroup(group: AdMappings.AdMappingsGroup?) {
        loadingAd["mappingsGroup"] = group?.value
    }

    fun setMappingsSubGroup(subGroup: Any?) {
        loadingAd["mappingsSubGroup"] = subGroup
    }

    open fun logTimeout(exception: Exception) {
        Log.w(TAG, "ad load timed out $loadingAd: ${exception.message}")
    }

    open fun logLoadError(exception: Exception) {
        Log.w(TAG, "ad load failed $loadingAd: $exception")
    }

    open fun logClickError(exception: Exception) {
        Log.w(TAG, "ad click failed $loadingAd: $exception")
    }

    override fun send(eventName: String?, message: String?, severity: Int, responseCode: Int, impressionId: String?, params: Map<*, *>?) {
        Log.w(TAG, "$eventName ($responseCode): $message")
    }

    override fun handleException(exception: Exception?, source: String?, message: String?, adViewType: AdViewInfo.AdViewType?) {
        Log.w(TAG, "$source $message on a $adViewType view: $exception")
    }

    override fun handleWarning(source: String?, message: String?, adViewType: AdViewInfo.AdViewType?) {
        Log.w(TAG, "$source $message on a $adViewType view")
    }

    private companion object {
        const val TAG = "AdLoadReporter"
    }
}
