// Stand-ins for the display SDK's missing event tracking: a tracking URL named after the event that fires it, the
// ad's list of them, and the tracker that calls the URLs of an event (or of given tracking events) with its macros
// filled in (a consumable event's URLs once).
package eventtracking

import network.OmSdkHelperFactory
import vast.VastMacros

interface TrackingEvent {
    fun getEventOffset(): Long
    fun getEventUrl(): String
    fun getEventName(): String
    fun isConsumable(): Boolean
}

class EventFactory(val trackingEvents: List<TrackingEvent>)

abstract class EventTracker(private val eventFactory: EventFactory, private val values: HashMap<String, String>) {
    private val consumed = HashSet<TrackingEvent>()

    abstract fun getMacros(): Map<String, String>

    // An event enum constant such as FIRST_QUARTILE stands for the VAST event "firstQuartile"
    fun sendEvent(event: Enum<*>, eventValues: Map<String, String>) {
        val name = event.name.lowercase().split('_').let { it[0] + it.drop(1).joinToString("") { w -> w.replaceFirstChar(Char::uppercase) } }
        send(eventFactory.trackingEvents.filter { it.getEventName() == name }, eventValues)
    }

    // Calls the tracking events' URLs with the macros filled in, a consumable event's once
    protected fun send(trackingEvents: List<TrackingEvent>, eventValues: Map<String, String>) {
        val macros = getMacros() + values + eventValues
        val pixels = OmSdkHelperFactory.getInstance(null)
        for (trackingEvent in trackingEvents) {
            if (trackingEvent.isConsumable() && !consumed.add(trackingEvent)) continue
            pixels.report(VastMacros.replace(trackingEvent.getEventUrl(), macros), true)
        }
    }
}
