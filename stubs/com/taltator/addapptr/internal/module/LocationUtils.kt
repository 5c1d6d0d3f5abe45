// Stand-in for the mediation layer's location helper: geo tracking is on only when the app turns it on.
package com.taltator.addapptr.internal.module

object LocationUtils {
    var geoTrackingEnabled = false

    fun isGeoTrackingEnabled() = geoTrackingEnabled
}
