package rtb.consent

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.melnoto.sdk.RTBSDKManager
import logging.Log2
import logging.LogTag
import tasks.TaskRunner

/**
 * This class provides additional information to the consent state
 */
object RtbConsentHelper : LogTag {

    //Advertising id (a digital ID for Android devices) from Google Play services (aka. GAID)
    private var advertisingId: String? = null
    /**
     * Stays null until the fetch succeeds, and hasLimitAdTracking reports false meanwhile.
     */
    private var limitAdTracking: Boolean? = null

    /**
     * Flag if fetching the advertising ID has finished.
     */
    var advertisingIdReady = false
        private set

    /**
     * List of callbacks to run once fetching the advertising id has finished.
     * The list will be cleared afterwards.
     */
    internal val pendingCallbacks = ArrayList<() -> Unit>()
    internal val consentReader = TcfConsentParser()
    internal val usPrivacyReader = UsPrivacyConsentParser()
    private lateinit var consentListener: SharedPreferences.OnSharedPreferenceChangeListener

    /**
     * Check whether consent to serve targeted ads is given or not.
     * Also checks whether the user has opted out of targeted ads.
     *
     * @return The advertising ID if targeting is allowed; null otherwise.
     */
    fun getConsentString(): String? {
        // Missing consent data counts as consent. A null TCF result or an absent US privacy string
        // both give true.
        val hasTargetTrackingConsent =
            // GDPR applies.
            if (RTBSDKManager.isGDPRApplies)
                // When GDPR applies, only the TCF result counts and the US privacy string is
                // ignored.
                TcfConsentParser.advertisingConsent ?: true
            // Otherwise the US privacy string decides.
            else {
                // Only a four-character string can block targeting. Example: "1YYN" blocks, "1YN"
                // does not.
                usPrivacyReader.usPrivacyString?.let {
                    // Expected format: 1YNN; a 'Y' as third character disables targeting.
                    if (it.length == 4 && it[2] == 'Y') false else true
                } ?: true
            }
        // The advertising ID is still null before the fetch finishes or when it failed.
        return if (hasTargetTrackingConsent) advertisingId else null
    }

    /**
     * Listens to changes of consent status provided by the locally running CMP.
     *
     * @param context The current application context.
     */
    private fun onPreferenceChanged(
        context: Context,
        sharedPreferences: SharedPreferences,
        key: String?,
    ) {
        when (key) {
            "IABTCF_TCString" -> {
                // Posting defers re-reading the TCF data until after the change callback. Threads
                // without a looper fall back to the main looper.
                val looper = Looper.myLooper() ?: Looper.getMainLooper()
                Handler(looper).post { onConsentStringChanged(context) }
            }
            "IABUSPrivacy_String" -> {
                // Read from the same package-named preferences file the listener is registered on.
                usPrivacyReader.usPrivacyString = context.getSharedPreferences(
                    "${context.packageName}_preferences",
                    Context.MODE_PRIVATE,
                ).getString("IABUSPrivacy_String", null)
            }
        }
    }

    /**
     * Called when the consent string, sent by the locally running CMP,
     * updates.
     *
     * @param context The current application context.
     */
    private fun onConsentStringChanged(context: Context) {
        if (Log2.isLoggable(Log.VERBOSE)) {
            Log2.log(
                Log.VERBOSE,
                Log2.formatMessage(this, "SharedPreferences value for IAB consent string changed."),
            )
        }
        consentReader.readConsent(context)
    }

    /**
     * @return If ad tracking should be limited or not.
     */
    fun hasLimitAdTracking() = limitAdTracking ?: false

    /**
     * Reads and sets the advertising ID.
     * Afterwards, all pending callbacks in [pendingCallbacks] will be called.
     *
     * @param context The current application context.
     */
    private fun fetchAdvertisingId(context: Context) {
        // Try fetching advertising id and limit ad tracking
        try {
            // getAdvertisingIdInfo blocks, which is why initialize runs this through TaskRunner.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            advertisingId = adInfo.id
            limitAdTracking = adInfo.isLimitAdTrackingEnabled
            if (Log2.isLoggable(Log.VERBOSE)) {
                Log2.log(Log.VERBOSE, Log2.formatMessage(this, "Obtained Google Advertising ID."))
            }
        } catch (error: Throwable) {
            // Any Throwable is caught so that advertisingIdReady is still set and callbacks still
            // run when the lookup fails.
            if (Log2.isLoggable(Log.ERROR)) {
                Log2.logException(
                    Log.ERROR,
                    Log2.formatMessage(this, "Error when obtaining Google Advertising ID!"),
                    error,
                )
            }
        }

        if (advertisingId == null && Log2.isLoggable(Log.WARN)) {
            Log2.log(Log.WARN, Log2.formatMessage(this, "Failed to obtain advertising ID."))
        }

        // Call back pending listener calls
        advertisingIdReady = true
        // Callbacks run under the object's lock, the same lock @Synchronized initialize holds.
        synchronized(this) {
            pendingCallbacks.forEach { it() }
            pendingCallbacks.clear()
        }
    }

    /**
     * Initializes the module.
     *
     * @param context The current application context.
     */
    @Synchronized
    fun initialize(context: Context) {
        // Consent is read once here; later changes arrive through the listener.
        consentReader.readConsent(context)

        val sharedPreferences =
            context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
        usPrivacyReader.usPrivacyString =
            sharedPreferences.getString("IABUSPrivacy_String", null)

        // Kept in a field because SharedPreferences holds listeners weakly, so an unreferenced
        // listener could be collected and stop firing.
        consentListener =
            SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
                onPreferenceChanged(context, preferences, key)
            }
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(consentListener)

        // Fetch the advertising id.
        TaskRunner.run { fetchAdvertisingId(context) }
    }

    override fun getTag() = "RTBConsentHelper"
}
