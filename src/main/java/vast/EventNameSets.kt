/*
 * Keeps consumable and non-consumable event names as string hash sets for fast lookup.
 */
package vast

import app.AppEvent

object EventNameSets {
    val consumableEvents = AppEvent.CONSUMABLE_EVENTS.map { it.toString() }.toHashSet()
    val nonConsumableEvents = AppEvent.NON_CONSUMABLE_EVENTS.map { it.toString() }.toHashSet()
}
