/*
 * Tracks VAST video ad events through the base EventTracker. An impression sends every impression
 * URL at once, while other video events go through sendEvent with the event time attached as a
 * macro value. Macros for URL substitution come from the default VAST macro map, built with
 * mediaUrl, the library version and the placement id.
 */
package tracking

import eventtracking.EventFactory
import eventtracking.EventTracker
import app.AppContextHolder
import app.AdvertiserIdProvider
import app.VideoEvent
import vast.VastMacros
import sdk.display.SasLibrary
import sdk.display.SasLibraryInfo

internal class SasVastEventTracker(
    eventFactory: EventFactory,
    private val placementId: String?,
    private val sasLibraryInfo: SasLibraryInfo = SasLibrary.libraryInfo,
    private val mediaUrl: String? = AppContextHolder.getContext()?.let { AdvertiserIdProvider.getSharedInstance(it).advertisingId },
    impressionUrls: List<String> = listOf()
) : EventTracker(eventFactory, HashMap<String, String>()), VideoEventTracker {

    // The ad's impression URLs (its VAST wrappers' and inline's), each called once
    private val impressions = impressionUrls.map { SasVideoTrackingEvent("impression", it, true, -1) }

    override fun trackImpression() {
        send(impressions, HashMap())
    }

    override fun trackVideoEvent(videoEvent: VideoEvent, eventOffset: Long) {
        sendEvent(videoEvent, createEventValueMap(eventOffset))
    }

    private fun createEventValueMap(eventOffset: Long): Map<String, String> {
        val eventValues = HashMap<String, String>()
        // The offset arrives in milliseconds and is sent in seconds, so 2500 becomes "2.5"; a
        // negative offset is sent as "-1".
        val value = if (eventOffset >= 0) (eventOffset/1000.0).toString() else "-1"
        eventValues["num1={[eventValue]}"] = value
        return eventValues
    }

    override fun getMacros(): Map<String, String> {
        return VastMacros.generateDefaultVastMacrosMap(
            mediaUrl,
            "Callara",
            sasLibraryInfo.version,
            placementId
        )
    }
}
