/*
 * Dispatches one named VPAID event to the matching renderer handler and passes the event's data
 * string where that handler takes one.
 */
package app.video

internal class VpaidEventSuspendLambda(private val event: String?, private val renderer: VpaidAdRenderer, private val data: String) : suspend () -> Unit {

    override suspend fun invoke() {
        // Matching is exact and case-sensitive. A null or unknown name does nothing, and so does
        // AdStarted. An empty-bodied branch is not the same as an unknown name.
        when (event) {
            "AdSkipped" -> renderer.onAdSkipped()
            "AdClickThru" -> renderer.onAdClickThru(if (data.isBlank()) null else data)
            "AdDurationChange" -> renderer.onAdDurationChange(data)
            "AdError" -> renderer.onAdError(data)
            "AdImpression" -> renderer.onAdImpression()
            "AdLoaded" -> renderer.onAdLoaded()
            "AdPaused" -> renderer.onAdPaused()
            "AdPlaying" -> renderer.onAdPlaying()
            "AdStarted" -> { }
            "AdVideoComplete" -> renderer.onAdVideoComplete()
            "AdVideoFirstQuartile" -> renderer.onAdVideoFirstQuartile()
            "AdVideoMidpoint" -> renderer.onAdVideoMidpoint()
            "AdVideoStart" -> renderer.onAdVideoStart()
            "AdVideoThirdQuartile" -> renderer.onAdVideoThirdQuartile()
            "AdVolumeChange" -> renderer.onAdVolumeChange(data)
            "sasCurrentTime" -> renderer.onSasCurrentTime(data)
        }
    }
}
