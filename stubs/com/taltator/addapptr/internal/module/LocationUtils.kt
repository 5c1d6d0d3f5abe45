// Stand-in for the mediation layer's location helper: geo tracking is on only when the app turns it on; then the
// location is the device's last known network location, when the app may read it.
package com.taltator.addapptr.internal.module

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.taltator.addapptr.AATKit

object LocationUtils {
    var geoTrackingEnabled = false

    fun isGeoTrackingEnabled() = geoTrackingEnabled

    fun getLocation(): Location? {
        if (!geoTrackingEnabled) return null
        val manager = AATKit.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
    }
}
