/*
 * Immutable tracking event holding a name, a URL, a consumable flag and an offset, which the
 * tracking interfaces read through their getters. Equality and hashCode cover all four fields, so
 * two events with the same values count as one in sets or as map keys.
 */
package tracking

import eventtracking.TrackingEvent

internal class SasVideoTrackingEvent(
    private val eventName: String,
    private val eventUrl: String,
    private val consumable: Boolean,
    private val offset: Long
) : TrackingEvent {

    override fun getEventOffset(): Long {
        return offset
    }

    override fun getEventUrl(): String {
        return eventUrl
    }

    override fun getEventName(): String {
        return eventName
    }

    override fun isConsumable(): Boolean {
        return consumable
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SasVideoTrackingEvent) return false

        if (eventName != other.eventName) return false
        if (eventUrl != other.eventUrl) return false
        if (consumable != other.consumable) return false
        if (offset != other.offset) return false

        return true
    }

    /**
     * Combines the fields with the multiplier 31; any field added to or removed from equals must
     * be changed here too.
     */
    override fun hashCode(): Int {
        var result = eventName.hashCode()
        result = 31 * result + eventUrl.hashCode()
        result = 31 * result + consumable.hashCode()
        result = 31 * result + offset.hashCode()
        return result
    }

    override fun toString(): String {
        return "SASVideoTrackingEvent(eventName=$eventName, eventUrl=$eventUrl, isConsumable=$consumable, eventOffset=$offset)"
    }
}
