/*
 * Gathers the SDK's diagnostic state into an AATKitDebugInfo snapshot, turns it into text, and
 * opens a debug dialog when the device is shaken. enableDebugScreen gets the sensor manager and
 * accelerometer from the delegate's Application, builds a ShakeDetector whose callback calls
 * showDebugDialog, and may register it at once. handleActivityPause and handleActivityResume
 * unregister and re-register that listener. getDebugInfoObject reads placements, network lists,
 * consent, test mode and extra SDKs, and getDebugInfo renders them section by section, where a
 * null configuration shows every section. The showingDebugDialog flag carries dialog visibility
 * across a pause, so onActivityResume can reopen the dialog.
 */
package com.taltator.addapptr.internal.module.debugscreen

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

import androidx.annotation.RestrictTo

import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.internal.CMPImplementation
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.PlacementBuilder
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.Version
import com.taltator.addapptr.internal.ad.networkhelpers.PrebidHelper
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.ShakeDetector
import com.taltator.addapptr.internal.module.debugscreen.test.AATKitDebugShakeHomeDialog

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class DebugScreenHelper(private val delegate: Delegate) {

    /**
     * The Application is used only to look up the sensor service; getActivity may return null, and
     * then showDebugDialog does nothing.
     */
    interface Delegate {
        fun getApplication(): Application
        fun getActivity(): Activity?
    }

    private var accelerometer: Sensor? = null
    private var sensorManager: SensorManager? = null
    private var shakeDetector: ShakeDetector? = null
    private var configuration: AATKitDebugScreenConfiguration? = null
    /**
     * This is set only after the sensor manager, accelerometer and range checks all pass; it gates
     * listener registration in pause, resume and disable, and makes repeated enable calls no-ops.
     */
    private var debugScreenEnabled = false
    /**
     * This is set in handleActivityPause when the shake dialog was visible; while it is true
     * showDebugDialog refuses to open a dialog, until onActivityResume clears it.
     */
    private var showingDebugDialog = false
    private var debugDialog: AlertDialog? = null
    /**
     * This holds the current shake dialog; showDebugDialog checks it so that repeated shakes do
     * not stack dialogs.
     */
    internal var dialog: AATKitDebugShakeHomeDialog? = null

    /**
     * The class is looked up without initializing it, through the class loader of
     * CMPImplementation; if it is found, sdkName is appended, and a ClassNotFoundException leaves
     * the list unchanged.
     */
    private fun addSDKIfClassExists(list: MutableList<String>, sdkName: String, className: String) {
        try {
            Class.forName(className, false, CMPImplementation::class.java.classLoader)
            list.add(sdkName)
        } catch (ignored: ClassNotFoundException) {
        }
    }

    /**
     * When consent is required, the ID is returned only if AddApptr has consent for it and null
     * otherwise; when consent is not required, it is returned directly. getDebugInfo prints null
     * as "Unavailable".
     */
    private fun getAdvertisingId(): String? {
        return if (ConsentHelper.isConsentRequired) {
            if (ConsentHelper.addApptrHasConsentForAdId()) {
                AdvertisingIdHelper.advertisingIdString
            } else {
                null
            }
        } else {
            AdvertisingIdHelper.advertisingIdString
        }
    }

    /**
     * The configuration is only stored; it takes effect the next time text is built or a dialog is
     * created.
     */
    fun configureDebugScreen(configuration: AATKitDebugScreenConfiguration) {
        this.configuration = configuration
    }

    /**
     * This unregisters the listener and clears the flag but keeps the sensor manager,
     * accelerometer and detector, so a later enableDebugScreen reuses the same ShakeDetector; open
     * dialogs are not touched.
     */
    fun disableDebugScreen() {
        if (debugScreenEnabled) {
            if (sensorManager != null) {
                sensorManager!!.unregisterListener(shakeDetector)
            }
            debugScreenEnabled = false
        }
    }

    /**
     * Each early return leaves debugScreenEnabled false, so a later call tries again from the
     * start.
     */
    fun enableDebugScreen(startListening: Boolean) {
        if (!debugScreenEnabled) {
            sensorManager =
                delegate.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
            if (sensorManager == null) {
                return
            }
            accelerometer = sensorManager!!
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            if (accelerometer == null) {
                return
            }

            // Only enable the debug screen if the accelerometer's maximum range is large enough.
            if (accelerometer!!.maximumRange < MIN_ACCELEROMETER_RANGE) {
                return
            }
            debugScreenEnabled = true

            // The detector is created once, with the range of the accelerometer found at that
            // time, and it survives disable and enable cycles.
            if (shakeDetector == null) {
                shakeDetector = ShakeDetector(
                    accelerometer!!.maximumRange,
                    object : ShakeDetector.OnShakeListener {
                        override fun onShake() {
                            showDebugDialog()
                        }
                    }
                )
            }
            // With startListening false the screen counts as enabled but stays silent until
            // handleActivityResume registers the listener.
            if (startListening) {
                sensorManager!!.registerListener(
                    shakeDetector,
                    accelerometer,
                    SensorManager.SENSOR_DELAY_UI
                )
            }
        }
    }

    /**
     * Each section appears when configuration is null or its flag is true. Most lines end in plain
     * newlines, but the consent section uses <b> and <br> tags, so how it looks depends on the
     * caller's renderer. In test mode a test bundle wins over a test ID; with no bundle and testId
     * null or 0 the text reads "Live Mode".
     */
    fun getDebugInfo(): String {
        val builder = StringBuilder()
        val debugInfo = getDebugInfoObject()
        builder.append("AATKit Version: ").append(Version.FULL_NAME).append("\n\n")
        if (configuration == null || configuration != null && configuration!!.showBundleId) {
            builder.append("App ID: ").append(AdRequestParams.getAppID()).append("\n")
        }
        if (configuration == null || configuration != null && configuration!!.showTestMode) {
            if (debugInfo.testBundleId != null) {
                builder.append("Using test bundle: ").append(debugInfo.testBundleId).append("\n\n")
            } else if (debugInfo.testId != null && debugInfo.testId != 0) {
                builder.append("Using test ID:").append(debugInfo.testId).append("\n\n")
            } else {
                builder.append("Live Mode\n\n")
            }
        }

        if (configuration == null || configuration != null && configuration!!.showConsent) {
            builder.append("<b>Consent type: </b>")
                .append(debugInfo.consentType ?: "null")
                .append("<br><br>")
            builder.append("<b>Used CMP: </b>")
                .append(debugInfo.usedConsent ?: "null")
                .append("<br><br>")
            builder.append("<b>Consent string version: </b>")
                .append(debugInfo.consentStringVersion ?: "null")
                .append("<br><br>")
        }
        if (configuration == null || configuration != null && configuration!!.showLoadedAndLoadingAds) {
            builder.append("Currently loaded ads: \n")
            // For each placement the type is printed only if it is non-empty and the name is
            // always printed; the auto-reload interval and the initial delay appear only when
            // nonzero, with the remaining time nested under the delay.
            for (placement in debugInfo.placementDebugInfo) {
                if (placement.placementType.isNotEmpty()) {
                    builder.append("Placement: ").append(placement.placementType).append("\n")
                }
                builder.append("\t Placement Name: ").append(placement.placementName).append("\n")

                val activeFrequencyCapping = placement.activeFrequencyCapping
                if (activeFrequencyCapping != null) {
                    builder.append("\t Active Frequency Capping: ")
                        .append(describeFrequencyCapping(
                                activeFrequencyCapping
                            ))
                        .append("\n")
                }

                if (placement.bannerAutoReloadInterval != 0L) {
                    builder
                        .append("\t Banner AutoReload Interval: ")
                        .append(placement.bannerAutoReloadInterval)
                        .append("\n")
                }

                if (placement.initialDelay != 0L) {
                    builder.append("\t InitialDelay: ").append(placement.initialDelay).append("\n")
                    builder
                        .append("\t\t RemainingTime: ")
                        .append(placement.remainingTime)
                        .append("\n")
                }
                builder.append("\t IsAdQualityEnabled: ").append(placement.isAdQualityActive)
                    .append("\n")
                if (placement.loadedAdsNetworkName.isNotEmpty()) {
                    builder
                        .append("\t LoadedAdNetworkName: ")
                        .append(placement.loadedAdsNetworkName)
                        .append("\n")
                }
                builder.append("\t IsLoadingNewAd: ").append(placement.isLoadingNewAd).append("\n")

                if (!placement.lastShownAdNetworkName.isNullOrEmpty()) {
                    builder
                        .append("\t LastShownAdNetworkName: ")
                        .append(placement.lastShownAdNetworkName)
                        .append("\n")
                }
                val adsAttached = placement.adsAttachedToLayout
                if (!adsAttached.isNullOrEmpty()) {
                    // joinToString uses its default ", " separator, so two attached ads give
                    // something like "A, B" built from their network names.
                    builder.append("\t Ads attached to layout: ")
                        .append(adsAttached.joinToString { it.config.network.name })
                        .append("\n")
                }
            }
        }
        // Each network section prints its header only when its list is non-empty, so an empty list
        // leaves no trace in the output.
        if (configuration == null || configuration != null && configuration!!.showAvailableNetworks) {
            if (debugInfo.availableAdNetworks.isNotEmpty()) {
                builder.append("\nAvailable networks:\n")
                for (network in debugInfo.availableAdNetworks) {
                    builder.append(network.toString()).append("\n")
                }
            }
        }
        if (configuration == null || configuration != null && configuration!!.showDisabledNetworks) {
            if (debugInfo.disabledAdNetworks.isNotEmpty()) {
                builder.append("\nNetworks disabled from code:\n")
                for (network in debugInfo.disabledAdNetworks) {
                    builder.append(network.toString()).append("\n")
                }
            }
        }
        if (configuration == null || configuration != null &&
            configuration!!.showRemovedNetworkSDKs
        ) {
            if (debugInfo.removedAdNetworks.isNotEmpty()) {
                builder.append("\nNetworks with removed SDKs:\n")
                for (network in debugInfo.removedAdNetworks) {
                    builder.append(network.toString()).append("\n")
                }
            }
        }
        if (configuration == null || configuration != null &&
            configuration!!.showUnsupportedNetworks
        ) {
            if (debugInfo.unsupportedAdNetworks.isNotEmpty()) {
                builder.append("\nNetworks not supported on this device:\n")
                for (network in debugInfo.unsupportedAdNetworks) {
                    builder.append(network.toString()).append("\n")
                }
            }
        }
        if (configuration == null || configuration != null && configuration!!.showExtraSDKs) {
            if (debugInfo.extraSDKs.isNotEmpty()) {
                builder.append("\nExtra SDKs:\n")
                for (extraSDK in debugInfo.extraSDKs) {
                    builder.append(extraSDK).append("\n")
                }
            }
        }
        if (configuration == null || configuration != null && configuration!!.showDeviceType) {
            builder.append("\nDevice type: ").append(debugInfo.deviceType)
        }
        if (configuration == null || configuration != null && configuration!!.showAdvertisingId) {
            builder.append("\nAdvertising ID: ").append(debugInfo.advertisingId
                    ?: "Unavailable")
        }
        return builder.toString()
    }

    /**
     * This builds the same version, app ID and test-mode lines as getDebugInfo, yet still collects
     * the full info object, of which only the test fields are read.
     */
    fun getDebugInfoForShakeHome(): String {
        val builder = StringBuilder()
        val debugInfo = getDebugInfoObject()
        builder.append("AATKit Version: ").append(Version.FULL_NAME).append("\n\n")
        if (configuration == null || configuration != null && configuration!!.showBundleId) {
            builder.append("App ID: ").append(AdRequestParams.getAppID()).append("\n")
        }
        if (configuration == null || configuration != null && configuration!!.showTestMode) {
            if (debugInfo.testBundleId != null) {
                builder.append("Using test bundle: ").append(debugInfo.testBundleId).append("\n\n")
            } else if (debugInfo.testId != null && debugInfo.testId != 0) {
                builder.append("Using test ID:").append(debugInfo.testId).append("\n\n")
            } else {
                builder.append("Live Mode\n\n")
            }
        }
        return builder.toString()
    }

    /**
     * The network collections are copied with toList, so the snapshot does not change if
     * SupportedNetworks changes later; each placement contributes its own debugInfo.
     */
    fun getDebugInfoObject(): AATKitDebugInfo {
        val placements = PlacementBuilder.getPlacements().map {
                it.debugInfo
            }
        val availableAdNetworks = SupportedNetworks.networks.toList()
        val disabledAdNetworks = SupportedNetworks.disabledNetworks.toList()
        val removedAdNetworks = SupportedNetworks.networksWithRemovedSdks.toList()
        val unsupportedAdNetworks = SupportedNetworks.unsupportedNetworks.toList()
        // If there is no consent configuration, or its consent is not a ConsentImplementation, all
        // three consent fields are null, and getDebugInfo prints them as "null".
        val consentImplementation =
            ConsentHelper.configuration?.consent as? ConsentImplementation
        val testBundleId: String? =
            if (AdRequestParams.getTestAppBundle() != null) AdRequestParams.getTestAppBundle()
        else null
        // A test bundle takes priority and forces testId to null; otherwise a test app ID of 0
        // also becomes null. For example, no bundle and an app ID of 42 give testId 42.
        val testId: Int? =
            if (AdRequestParams.getTestAppBundle() != null) null
        else if (AdRequestParams.getTestAppId() != 0) AdRequestParams.getTestAppId()
        else null
        // Prebid is found through a helper flag, and the two CMP libraries are found by class
        // lookup, in that order.
        val extraSDKs: MutableList<String> = mutableListOf()
        if (PrebidHelper.hasPrebidLibrary) {
            extraSDKs.add("Prebid SDK")
        }
        addSDKIfClassExists(
            extraSDKs, "SourcePoint CMP",
            "com.sourcepoint.cmplibrary.SpClient"
        )
        addSDKIfClassExists(
            extraSDKs, "GoogleUserMessagingPlatform",
            "com.google.android.ump.UserMessagingPlatform"
        )
        return AATKitDebugInfo(
            testBundleId,
            testId,
            consentImplementation?.consentType,
            consentImplementation?.consentStringVersion,
            consentImplementation?.usedConsent,
            placements,
            availableAdNetworks,
            disabledAdNetworks,
            removedAdNetworks,
            unsupportedAdNetworks,
            extraSDKs,
            AdRequestParams.getModel(),
            getAdvertisingId()
        )
    }

    /**
     * Pairs with handleActivityResume: the shake listener is off while paused. The dialogs in
     * debugDialog and dialog are dismissed and cleared; whether dialog was showing is kept for onActivityResume.
     */
    fun handleActivityPause() {
        if (debugScreenEnabled) {
            // Unregister the listener when the activity is paused
            if (sensorManager != null) {
                sensorManager!!.unregisterListener(shakeDetector)
            }
        }

        // dismiss any alert dialog
        if (debugDialog != null) {
            debugDialog!!.dismiss()
        }
        debugDialog = null
        // The visibility must be read before dismiss, which would make isShowing false and lose
        // the reason to reopen the dialog on resume.
        showingDebugDialog = dialog?.isShowing == true
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Only the sensor listener is restored here; reopening the dialog is left to onActivityResume.
     * The listener is registered even if enableDebugScreen was called with startListening false.
     */
    fun handleActivityResume() {
        if (debugScreenEnabled) {
            // Restore the sensor listener when the activity is resumed
            if (sensorManager != null) {
                sensorManager!!.registerListener(
                    shakeDetector,
                    accelerometer,
                    SensorManager.SENSOR_DELAY_UI
                )
            }
        }
    }

    /**
     * The flag is cleared before showDebugDialog runs, because that method refuses while the flag
     * is true, and the reopened dialog gets a fresh info snapshot. If the activity is finishing,
     * the flag stays set and keeps blocking shakes until a later resume.
     */
    fun onActivityResume(activity: Activity) {
        if (showingDebugDialog && !activity.isFinishing) {
            showingDebugDialog = false
            activity.runOnUiThread { showDebugDialog() }
        }
    }

    /**
     * The outer checks run on the calling thread, while the dialog state is checked again on the
     * UI thread, so two shakes posted close together still open only one dialog.
     */
    fun showDebugDialog() {
        val activity = delegate.getActivity()
        if (activity != null && !activity.isFinishing &&
            !showingDebugDialog
        ) {
            activity.runOnUiThread {
                if (dialog == null || !dialog!!.isShowing) {
                    val newDialog = AATKitDebugShakeHomeDialog(
                        activity,
                        configuration, getDebugInfoObject()
                    )
                    dialog = newDialog
                    newDialog.show()
                }
            }
        }
    }

    companion object {
        /**
         * maximumRange is a float compared against this int. For example, a sensor reporting 39.2
         * passes, and one reporting 15.0 leaves the debug screen disabled.
         */
        private const val MIN_ACCELEROMETER_RANGE = 19

        /**
         * "None" is returned when the five impression caps are all zero; minTimeBetweenImpressions
         * is not part of that test, so a capping with only that value set still yields "None".
         * Each listed entry starts with a newline and two tabs so it nests under the "Active
         * Frequency Capping:" line; for example, perSession 3 and perDay 10 give two lines,
         * session first, in the order of the checks below.
         */
        fun describeFrequencyCapping(frequencyCapping: PlacementDebugInfo.FrequencyCappingDebugInfo): String {
            return if (frequencyCapping.maxImpressionsPerDay == 0 &&
                frequencyCapping.maxImpressionsPerHour == 0 &&
                frequencyCapping.maxImpressionsPerWeek == 0 &&
                frequencyCapping.maxImpressionsPerMonth == 0 &&
                frequencyCapping.maxImpressionsPerSession == 0
            ) {
                "None"
            } else {
                var result = ""
                if (frequencyCapping.maxImpressionsPerSession != 0) {
                    result += "\n\t\t maxImpressionsPerSession: ${frequencyCapping.maxImpressionsPerSession}"
                }
                if (frequencyCapping.maxImpressionsPerHour != 0) {
                    result += "\n\t\t maxImpressionsPerHour: ${frequencyCapping.maxImpressionsPerHour}"
                }
                if (frequencyCapping.maxImpressionsPerDay != 0) {
                    result += "\n\t\t maxImpressionsPerDay: ${frequencyCapping.maxImpressionsPerDay}"
                }
                if (frequencyCapping.maxImpressionsPerWeek != 0) {
                    result += "\n\t\t maxImpressionsPerWeek: ${frequencyCapping.maxImpressionsPerWeek}"
                }
                if (frequencyCapping.maxImpressionsPerMonth != 0) {
                    result += "\n\t\t maxImpressionsPerMonth: ${frequencyCapping.maxImpressionsPerMonth}"
                }
                if (frequencyCapping.minTimeBetweenImpressions != 0) {
                    result += "\n\t\t minTimeBetweenImpressions: ${frequencyCapping.minTimeBetweenImpressions}"
                }
                result
            }
        }
    }
}
