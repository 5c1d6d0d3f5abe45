/*
 * Maps ad networks to a consent state for vendors outside IAB TCF. It reads the
 * IABTCF_AddtlConsent string from the app's default shared preferences and caches the id list from
 * its second "~" segment. Each supported network is looked up in that list by a fixed provider id.
 * updateMorePartnersData must run first: until it has found a string, every lookup returns UNKNOWN
 * and logs a warning.
 */
package com.taltator.addapptr.internal.module

import android.content.Context
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent

object ConsentVendorsHandler {
    const val MORE_PARTNERS_STRING_KEY = "IABTCF_AddtlConsent"
    /**
     * Null means no string has been read. Otherwise it holds the ids split from the string, kept
     * as text.
     */
    private var enabledAdditionalPartners: List<String>? = null

    /**
     * The id is compared as text, so 89 matches the entry "89" only. A set but empty list gives
     * WITHHELD, not UNKNOWN.
     */
    private fun readConsentForProviderId(providerId: Int): NonIABConsent =
        enabledAdditionalPartners?.let { partners ->
            if (partners.contains(providerId.toString())) NonIABConsent.OBTAINED
            else NonIABConsent.WITHHELD
        } ?: run {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(this, "Enabled additional partners list is not available")
                )
            }
            NonIABConsent.UNKNOWN
        }

    /**
     * Networks without an entry here get UNKNOWN no matter what the cached list holds.
     */
    fun getConsentForNetwork(network: AdNetwork): NonIABConsent = when (network) {
        AdNetwork.APPLOVIN -> readConsentForProviderId(1301)
        AdNetwork.FACEBOOK -> readConsentForProviderId(89)
        AdNetwork.PUBNATIVE -> readConsentForProviderId(2977)
        AdNetwork.IRONSOURCENEW -> readConsentForProviderId(2878)
        AdNetwork.UNITY -> readConsentForProviderId(3234)
        AdNetwork.VUNGLE2 -> readConsentForProviderId(2707)
        AdNetwork.KIDOZ -> readConsentForProviderId(3183)
        else -> {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        this,
                        "No mapping for network $network available, treating consent as unknown"
                    )
                )
            }
            NonIABConsent.UNKNOWN
        }
    }

    fun updateMorePartnersData(context: Context) {
        val sharedPreferences = context.getSharedPreferences(
            context.packageName + "_preferences",
            Context.MODE_PRIVATE
        )
        val morePartnersData = sharedPreferences.getString(MORE_PARTNERS_STRING_KEY, null)
        // Cleared before the read, so a string that has been removed does not leave a stale list
        // behind.
        enabledAdditionalPartners = null
        if (morePartnersData == null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "No more partners string found")
                )
            }

            return
        }
        // For example, "2~89.3234~dv.1" becomes "89.3234" and then ["89", "3234"]. If there is no
        // "~", both calls keep the whole string.
        val additionalPartnersString = morePartnersData.substringAfter("~")
            .substringBefore("~")
        enabledAdditionalPartners = additionalPartnersString.split(".")
    }
}
