package rtb.consent

import android.content.Context
import android.util.Log
import logging.Log2
import logging.LogTag

/**
 * Reads necessary consent info from shared preferences, which are typically used,
 * if a supported consent implementation is running on the device.
 */
internal class TcfConsentParser : LogTag {

    internal var consentString: String? = null

    /**
     * This state lives in the companion, so it is shared by all parser instances and read by
     * RtbConsentHelper without an instance.
     */
    companion object {

        /**
         * Flag if consent for location has been given by user, considering GDPR only.
         */
        internal var locationConsent: Boolean? = null

        /**
         * Flag if consent for the advertising ID has been given by user, considering GDPR only.
         */
        internal var advertisingConsent: Boolean? = null
    }

    /**
     * Reads the shared preferences to check whether there is any CMP integration.
     *
     * @param context The current application context.
     */
    fun readConsent(context: Context) {
        // Determine the consent payload version.
        var consentVersion: ConsentVersion = ConsentVersion.CONSENT_VERSION_UNKNOWN
        val sharedPreferences = context.getSharedPreferences(
            "${context.packageName}_preferences",
            Context.MODE_PRIVATE,
        )

        // Only the presence of the TC string selects version 2. Its content is stored, not
        // decoded; evaluation uses the separate per-purpose bit strings.
        val tcString = sharedPreferences.getString("IABTCF_TCString", null)
        if (tcString != null) {
            consentVersion = ConsentVersion.CONSENT_VERSION_2
            if (Log2.isLoggable(Log.VERBOSE)) {
                Log2.log(Log.VERBOSE, Log2.formatMessage(this, "Found consent string v2"))
            }
        } else if (Log2.isLoggable(Log.VERBOSE)) {
            Log2.log(Log.VERBOSE, Log2.formatMessage(this, "No consent string found"))
        }

        // Read the consent string.
        if (Log2.isLoggable(Log.VERBOSE)) {
            Log2.log(
                Log.VERBOSE,
                Log2.formatMessage(this, "Reading consent string from shared preferences: $tcString"),
            )
        }
        consentString = tcString

        // Evaluate the consent for the advertising ID and for location
        if (consentVersion == ConsentVersion.CONSENT_VERSION_2) {
            val consent = BinaryConsentReader(context)
            // Requires all of: vendor 377 consent, purpose 1 consent, and purposes 7 and 10 each
            // granted either by consent or by both vendor 377 and purpose legitimate interest. A
            // missing bit string counts as not granted.
            advertisingConsent =
                ((consent.isConsentGranted(377, consent.vendorConsents, "vendor") &&
                    // 1. Store and/or access information on a device
                    consent.isConsentGranted(1, consent.purposeConsents, "purpose") &&
                    // 7. Measure advertising performance
                    (consent.isConsentGranted(7, consent.purposeConsents, "purpose")
                        || (consent.isConsentGranted(
                            377,
                            consent.vendorLegitimateInterests,
                            "legitimate interest for vendor",
                        ) &&
                            consent.isConsentGranted(
                                7,
                                consent.purposeLegitimateInterests,
                                "legitimate interest for purpose",
                            )))) &&
                    // 10. Develop and improve products
                    (consent.isConsentGranted(10, consent.purposeConsents, "purpose")
                        || (consent.isConsentGranted(
                            377,
                            consent.vendorLegitimateInterests,
                            "legitimate interest for vendor",
                        ) &&
                            consent.isConsentGranted(
                                10,
                                consent.purposeLegitimateInterests,
                                "legitimate interest for purpose",
                            ))))

            // Location additionally needs special feature 1 opted in, so it is never true without
            // advertising consent.
            locationConsent = advertisingConsent == true &&
                consent.isConsentGranted(1, consent.specialFeaturesOptIns, "special feature")
        } else {
            // We cannot determine if consent has been given.
            advertisingConsent = null
            // With no TC string both become null, which RtbConsentHelper treats as consent given.
            locationConsent = null
        }

        if (Log2.isLoggable(Log.VERBOSE)) {
            Log2.log(
                Log.VERBOSE,
                Log2.formatMessage(this, "Parsed Acme consent for advertising ID: $advertisingConsent"),
            )
        }
        if (Log2.isLoggable(Log.VERBOSE)) {
            Log2.log(
                Log.VERBOSE,
                Log2.formatMessage(this, "Parsed Acme consent for location: $locationConsent"),
            )
        }
    }

    override fun getTag() = "RTBGDPRConsentImplementation"
}
