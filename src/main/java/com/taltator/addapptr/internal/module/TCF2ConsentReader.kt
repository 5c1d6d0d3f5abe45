/*
 * Answers TCF 2 consent questions for vendors, purposes and special features, using bit strings
 * that a consent tool stores in the app's default shared preferences. The constructor reads all
 * five strings once, so every later query works on that snapshot, and a new instance is needed to
 * see updated preferences. Each public query passes its id and one stored string to a common
 * check. That check reads the character at position id minus one and answers false whenever the
 * string is missing or the id falls outside it.
 */
package com.taltator.addapptr.internal.module

import android.content.Context
import android.util.Log

class TCF2ConsentReader(context: Context) {
    /**
     * Null when the matching key was absent at construction; such a field makes every query on it
     * return false.
     */
    private val vendorConsentsBinaryString: String?
    private val vendorLegitimateInterestsBinaryString: String?
    private val purposeConsentsBinaryString: String?
    private val purposeLegitimateInterestsBinaryString: String?
    private val specialFeaturesBinaryString: String?

    init {
        vendorConsentsBinaryString = readBinaryStringFromSharedPrefs(context, IAB_VENDOR_CONSENTS)
        vendorLegitimateInterestsBinaryString = readBinaryStringFromSharedPrefs(context, IAB_VENDOR_LEGITIMATE_INTERESTS)
        purposeConsentsBinaryString = readBinaryStringFromSharedPrefs(context, IAB_PURPOSE_CONSENTS)
        purposeLegitimateInterestsBinaryString = readBinaryStringFromSharedPrefs(context, IAB_PURPOSE_LEGITIMATE_INTERESTS)
        specialFeaturesBinaryString = readBinaryStringFromSharedPrefs(context, IAB_SPECIAL_FEATURES_OPT_INS)
    }

    fun consentForVendor(vendorId: Int): Boolean {
        return isIdEnabledInBinaryString(vendorId, vendorConsentsBinaryString, "vendor")
    }

    fun legitimateInterestForVendor(vendorId: Int): Boolean {
        return isIdEnabledInBinaryString(vendorId, vendorLegitimateInterestsBinaryString, "legitimate interest for vendor")
    }

    fun consentForPurpose(purposeId: Int): Boolean {
        return isIdEnabledInBinaryString(purposeId, purposeConsentsBinaryString, "purpose")
    }

    fun legitimateInterestForPurpose(purposeId: Int): Boolean {
        return isIdEnabledInBinaryString(purposeId, purposeLegitimateInterestsBinaryString, "legitimate interest for purpose")
    }

    fun consentForSpecialFeature(featureId: Int): Boolean {
        return isIdEnabledInBinaryString(featureId, specialFeaturesBinaryString, "special feature")
    }

    /**
     * Ids are 1-based: for the string "0101", id 2 reads index 1 and returns true, while id 1
     * reads index 0 and returns false. The label only shapes log messages.
     */
    private fun isIdEnabledInBinaryString(id: Int, binaryString: String?, idTypeMessage: String): Boolean {
        if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(TCF2ConsentReader::class.java, "Checking consent for $idTypeMessage id: $id"))

        // A missing string counts as no consent rather than as an error the caller must handle.
        if (binaryString == null) {
            if (Logger.isLoggable(Log.ERROR)) Logger.log(Log.ERROR, Logger.formatMessage(this, "Required binary string is null"))
            return false
        }

        // the binary number is interpreted as a sequence of bits where the high-order (MSB) bit is first.
        // Example: the binary number “0101” is interpreted as the sequence of [0,1,0,1]
        val index = id - 1
        // Id 0 or below, or an id past the end, also yields false; with "0101", id 5 gives index
        // 4, which equals the length and is rejected.
        if (index < 0 || index >= binaryString.length) {
            if (Logger.isLoggable(Log.ERROR)) {
                val stringLength = binaryString.length
                Logger.log(Log.ERROR, Logger.formatMessage(TCF2ConsentReader::class.java,
                    "Index:$id not within bounds of the binary string of length:$stringLength"))
            }

            return false
        }

        // Any character other than '1' counts as disabled.
        val isEnabled = binaryString[index] == '1'

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(TCF2ConsentReader::class.java, "$idTypeMessage id: $id is ${if (isEnabled) "enabled" else "disabled"}"))
        }

        return isEnabled
    }

    private fun readBinaryStringFromSharedPrefs(context: Context, key: String): String? {
        // This is the file name that PreferenceManager's default shared preferences use.
        val preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        val value = preferences.getString(key, null)

        if (value == null) {
            if (Logger.isLoggable(Log.ERROR)) Logger.log(Log.ERROR, Logger.formatMessage(TCF2ConsentReader::class.java, "Value for $key not found in shared preferences"))

        } else {
            if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(TCF2ConsentReader::class.java, "Found binary string for key $key:\n$value"))
        }

        return value
    }

    companion object {
        private const val IAB_VENDOR_CONSENTS = "IABTCF_VendorConsents"
        private const val IAB_VENDOR_LEGITIMATE_INTERESTS = "IABTCF_VendorLegitimateInterests"
        private const val IAB_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"
        private const val IAB_PURPOSE_LEGITIMATE_INTERESTS = "IABTCF_PurposeLegitimateInterests"
        private const val IAB_SPECIAL_FEATURES_OPT_INS = "IABTCF_SpecialFeaturesOptIns"
    }
}
