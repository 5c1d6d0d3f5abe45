package app.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.util.Log
import logging.Log2
import logging.LogTag
import com.melnoto.sdk.RTBSDKManager
import java.lang.ref.WeakReference

/**
 * Reads only cached locations and never requests a fresh fix, so the result may be stale or null.
 */
object GeoHelper : LogTag {
    override fun getTag() = "RTBGeoHelper"

    /**
     * Held weakly so this singleton does not keep the context alive. Once it is collected, both
     * permission checks read as not granted. It must be assigned before a call reaches the
     * permission checks, or reading it throws.
     */
    lateinit var applicationContext: WeakReference<Context>
    var locationManager: LocationManager? = null

    /**
     * Returns null when geo use is off, the manager is unset, no permission or provider applies,
     * or the platform refuses access.
     */
    fun getLastLocation(): Location? {
        if (!RTBSDKManager.useGeoLocation) {
            if (Log2.isLoggable(Log.VERBOSE)) Log2.log(Log.VERBOSE, Log2.formatMessage(this, "Geo tracking disabled."))
            return null
        }

        // Make sure location manager has been properly initialized.
        val tempLocationManager = locationManager
        // Read into a local so the null check holds for the whole call even if the field is
        // reassigned meanwhile.
        if (tempLocationManager == null) {
            if (Log2.isLoggable(Log.ERROR)) Log2.log(Log.ERROR, Log2.formatMessage(this, "Location Manager not initialized"))
            return null
        }

        var location: Location? = null
        try {
            val hasFineLocationPermissions = applicationContext.get()
                ?.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            // Fine location permission also allows access to coarse location.
            val hasCoarseLocationPermissions = hasFineLocationPermissions || applicationContext.get()
                ?.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            // Passive provider is used only if user has granted
            // fine location permissions.
            if (hasFineLocationPermissions && tempLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                if (Log2.isLoggable(Log.VERBOSE)) Log2.log(Log.VERBOSE, Log2.formatMessage(this, "Accessing fine location."))
                // This can still return null when the provider has no cached fix.
                location = tempLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
            }
            // In cases user has granted either fine or coarse location permission,
            // access to network provider can be used instead of passive provider.
            else if (hasCoarseLocationPermissions && tempLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if (Log2.isLoggable(Log.VERBOSE)) Log2.log(Log.VERBOSE, Log2.formatMessage(this, "Accessing coarse location."))
                location = tempLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }
            // In case neither passive nor network location sources are available,
            // we cannot obtain location.
            else {
                if (Log2.isLoggable(Log.VERBOSE)) Log2.log(Log.VERBOSE, Log2.formatMessage(this, "No location permissions granted."))
            }

        } catch (e: SecurityException) {
            // In case we do not have access to location, request
            // for permissions must be granted before calling this method.
            if (Log2.isLoggable(Log.ERROR)) Log2.log(Log.ERROR, Log2.formatMessage(this, "Error obtaining location: ${e.message}"))
            if (Log2.isLoggable(Log.VERBOSE)) Log2.log(Log.VERBOSE, Log2.formatMessage(this, "Failed to obtain location."))
        }
        return location
    }
}
