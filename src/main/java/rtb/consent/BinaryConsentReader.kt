package rtb.consent

import android.content.Context
import android.util.Log
import logging.Log2
import logging.LogTag

/**
 * Reads consent data from shared preferences on versions 2 and higher
 */
internal class BinaryConsentReader(context: Context) : LogTag {

    /**
     * Binary strings of version 2 consent data
     */
    val vendorConsents: String? = readBinaryString(context, "IABTCF_VendorConsents")
    /**
     * All strings are read once at construction, so a new reader is needed to see later preference
     * changes.
     */
    val vendorLegitimateInterests: String? =
        readBinaryString(context, "IABTCF_VendorLegitimateInterests")
    val purposeConsents: String? = readBinaryString(context, "IABTCF_PurposeConsents")
    val purposeLegitimateInterests: String? =
        readBinaryString(context, "IABTCF_PurposeLegitimateInterests")
    val specialFeaturesOptIns: String? =
        readBinaryString(context, "IABTCF_SpecialFeaturesOptIns")

    /**
     * Read a binary string from shared preferences
     *
     * @param context The current application context.
     * @param key     The binary string to read.
     * @return The binary string read or null if it is not stored.
     */
    fun readBinaryString(context: Context, key: String): String? {
        // Uses the package-named default preferences file, the same one the consent classes read.
        val sharedPreferences = context.getSharedPreferences(
            "${context.packageName}_preferences",
            Context.MODE_PRIVATE,
        )
        val binary = sharedPreferences.getString(key, null)
        if (binary == null) {
            // A missing key is only logged; isConsentGranted then returns false for it.
            if (Log2.isLoggable(Log.ERROR)) {
                Log2.log(
                    Log.ERROR,
                    Log2.formatMessage(this, "Value for $key not found in shared preferences"),
                )
            }
        } else if (Log2.isLoggable(Log.VERBOSE)) {
            Log2.log(Log.VERBOSE, Log2.formatMessage(this, "Found binary string for key $key:\n$binary"))
        }
        return binary
    }

    /**
     * Calculates the consent of a given binary string (by given id) contained in the v2 consent
     * data.
     *
     * @param id   The id of the to-be-processed value.
     * @param data Valid TCF v2.0 consent data (string of bits, `0` or `1`)
     * @param name The kind of value checked, used for logging.
     * @return Whether consent was given or not.
     */
    fun isConsentGranted(id: Int, data: String?, name: String): Boolean {
        if (Log2.isLoggable(Log.VERBOSE)) {
            Log2.log(Log.VERBOSE, Log2.formatMessage(this, "Checking consent for $name id: $id"))
        }
        if (data == null) {
            if (Log2.isLoggable(Log.ERROR)) {
                Log2.log(Log.ERROR, Log2.formatMessage(this, "Required binary string is null"))
            }
            return false
        }

        // ID must exist in string. Also include ID on check.
        if (id < 1 || id > data.length) {
            // IDs are 1-based. Example: id 7 on "1111110" reads index 6, which is '0'.
            if (Log2.isLoggable(Log.ERROR)) {
                Log2.log(
                    Log.ERROR,
                    Log2.formatMessage(
                        this,
                        "Index:$id not within bounds of the binary string of length:${data.length}",
                    ),
                )
            }
            // Zero, negative or past-the-end IDs count as not granted rather than throwing.
            return false
        }
        // Get whether consent is given.
        val hasConsent = data[id - 1] == '1'
        if (Log2.isLoggable(Log.VERBOSE)) {
            Log2.log(
                Log.VERBOSE,
                Log2.formatMessage(this, "$name id: $id is ${if (hasConsent) "enabled" else "disabled"}"),
            )
        }
        // Any character other than '1' counts as not granted.
        return hasConsent
    }

    override fun getTag() = "RTBTCF2ConsentReader"
}
