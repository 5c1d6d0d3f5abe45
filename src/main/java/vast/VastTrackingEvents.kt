/*
 * Converts a parsed VAST inline ad into tracking and viewability events. Tracking events come only
 * from the first linear creative and keep only names found in either event set. Viewability events
 * keep only names that parse as VIEWABLE, each with fixed values.
 */
package vast

import app.ViewableState
import tracking.SasVideoTrackingEvent
import vastparser.VastAdInline
import viewability.ViewabilityEvent

internal fun VastAdInline.getTrackingEvents(): List<SasVideoTrackingEvent> =
    linearCreatives.getOrNull(0)?.trackingEventList
        ?.asSequence()
        ?.filter {
            EventNameSets.consumableEvents.contains(it.eventName) ||
                    EventNameSets.nonConsumableEvents.contains(it.eventName)
        }
        ?.map {
            SasVideoTrackingEvent(
                it.eventName,
                it.eventUrl,
                EventNameSets.consumableEvents.contains(it.eventName),
                -1
            )
        }
        ?.toList()
        ?: listOf()

fun VastAdInline.getViewabilityEvents2(): List<ViewabilityEvent> {
    return viewabilityEvents.mapNotNull {
        if (ViewableState.VIEWABLE == ViewableState.fromString(it.eventName)) {
            ViewabilityEvent(it.eventName, it.eventUrl, true, 2000, 0.5)
        } else null
    }
}
