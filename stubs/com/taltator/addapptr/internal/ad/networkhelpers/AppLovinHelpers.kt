// Stand-ins for the mediation layer's AppLovin helpers: each AppLovin zone and MAX ad unit serves one ad at a time,
// so an id is taken while an ad uses it and given back when it unloads.
package com.taltator.addapptr.internal.ad.networkhelpers

object AppLovinHelper {
    private val zoneIdsInUse = mutableSetOf<String>()

    fun addZoneIdInUse(zoneId: String) = zoneIdsInUse.add(zoneId)

    fun removeZoneIdInUse(zoneId: String) = zoneIdsInUse.remove(zoneId)
}

object AppLovinMaxHelper {
    private val unitIdsInUse = mutableSetOf<String>()

    fun addUnitIdInUse(unitId: String) = unitIdsInUse.add(unitId)

    fun removeUnitIdInUse(unitId: String) = unitIdsInUse.remove(unitId)
}
