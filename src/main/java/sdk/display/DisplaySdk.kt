/*
 * Process-wide ConsentVersion setup with a fixed 10-second timeout, no network config and no
 * tracker. init stores the context in AppContextHolder and activates the OmSdkAdapter with the SDK
 * version. The log filter passes every level while isLoggingEnabled is true and only ERROR
 * otherwise.
 */
package sdk.display

import android.content.Context
import android.location.Location
import android.util.Log
import app.AppContextHolder
import logging.LogFilter
import logging.Logger2
import lorvitor.OmSdkAdapter
import sdk.SdkInfo
import sdk.config.NetworkConfig
import sdk.location.LocationProvider
import sdk.tracking.Tracker

internal object DisplaySdk : ConsentVersion() {

	override fun getTimeoutMs(): Long = 10000L

	override fun getNetworkConfig(): NetworkConfig? = null

	private val locationProvider = object : LocationProvider {
		// isLocationEnabled is read on every call, so a change takes effect on the next lookup.
		override fun getLocation(): Location? = if (isLocationEnabled) AppContextHolder.getLocation() else null

		override fun getFallbackLocation(): Location? = null
	}

	override fun getLocationProvider(): LocationProvider = locationProvider

	override fun getTracker(): Tracker? = null

	override var isInitialized = false
		private set

	fun init(context: Context) {
		// The flag is set before activation runs, so later calls return here even if activate
		// throws.
		if (isInitialized) return

		isInitialized = true
		AppContextHolder.setContext(context)

		with(OmSdkAdapter.getInstance()) {
			activate(context, SdkInfo.getVersion(), "Callara")
		}
	}

	/**
	 * The lambda reads isLoggingEnabled each time it is called, not when the filter is created.
	 */
	private val logFilter = LogFilter { shouldLog(it) }

	var isLocationEnabled = false
	var isLoggingEnabled = false

	private fun shouldLog(logLevel: Logger2.Level) =
		isLoggingEnabled || logLevel == Logger2.Level.ERROR

	fun getLogFilter(): LogFilter = logFilter

	val isAnalyticsEnabled: Boolean = true

	/**
	 * This block runs once, when the object is first accessed, and logs the SDK name, version and
	 * build id.
	 */
	init {
		Log.d("DisplaySDK", "[Callara] ${SdkInfo.getSdkName()} ${SdkInfo.getVersion()} (${SdkInfo.getBuildId()})")
	}
}
