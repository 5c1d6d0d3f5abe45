// Stand-in for the display SDK's missing base of its SDK object (DisplaySdk): request timeout, network settings,
// location, tracker and the initialised state.
package sdk.display

import sdk.config.NetworkConfig
import sdk.location.LocationProvider
import sdk.tracking.Tracker

abstract class ConsentVersion {
    abstract fun getTimeoutMs(): Long
    abstract fun getNetworkConfig(): NetworkConfig?
    abstract fun getLocationProvider(): LocationProvider
    abstract fun getTracker(): Tracker?
    abstract val isInitialized: Boolean
}
