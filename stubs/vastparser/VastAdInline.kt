// Stand-ins for the display SDK's missing VAST model: an inline ad with its wrappers' trackers merged in, its linear
// creatives, their media files and their tracking events; and the loaded ad's container.
package vastparser

import adverification.AdVerificationGroup

class VastAdInline(
    val linearCreatives: List<VastCreative>,
    val impressionUrls: List<String>,
    val customClicks: List<String>,
    val viewabilityEvents: List<VastTrackingEvent>,
    val adVerification: List<AdVerificationGroup>,
)

class VastCreative(
    val skipOffset: String?,
    val duration: Int?,
    val mediaFile: VastMediaFile?,
    val clickThroughUrl: String?,
    val clickTrackingUrls: List<String>?,
    val trackingEventList: List<VastTrackingEvent>?,
)

class VastMediaFile(val url: String?, val width: Int, val height: Int)

class VastTrackingEvent(val eventName: String, val eventUrl: String)

interface AdContainer {
    // The inline ad, null when the VAST holds no ad; throws when a wrapper can't be followed
    fun loadVastAd(timeout: Long): VastAdInline?
}
