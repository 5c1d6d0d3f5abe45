package com.taltator.addapptr.internal.module

import android.util.Log
import com.taltator.addapptr.internal.ConsentHelper
import java.util.Calendar
import java.util.UUID

object PPIDManager {

    private const val PPID_SHARED_PREFERENCES_KEY = "aatkit_ppid_string"
    private const val PPID_SHARED_PREFERENCES_TIMESTAMP_KEY = "aatkit_ppid_timestamp"

    /**
     * While false, getPPID returns null and neither reads nor writes preferences.
     */
    var automaticPpidEnabled = false

    /**
     * Obtains PPID from Shared Preferences
     */
    private fun getPpid(): String? = SharedPreferencesHelper.read(PPID_SHARED_PREFERENCES_KEY, null)

    /**
     * Obtains PPID timestamp from Shared Preferences
     */
    private fun getPpidTimestamp(): Long = SharedPreferencesHelper.read(PPID_SHARED_PREFERENCES_TIMESTAMP_KEY, 0L)

    /**
     * Check if PPID is older than 12 months
     */
    private fun isOlderThan12Months(timestamp: Long): Boolean {
        // This uses calendar months rather than 365 days. A timestamp exactly 12 months old is not
        // yet stale, because the comparison is strict.
        val currentMillis = System.currentTimeMillis()
        return Calendar.getInstance().apply {
            timeInMillis = currentMillis
            add(Calendar.MONTH, -12)
        }.timeInMillis > timestamp
    }

    /**
     * Stores new PPID and timestamp in shared preferences
     * @param ppid new PPID to be stored
     */
    private fun storePpidToSharedPreferences(ppid: String) {
        // The PPID is written before its timestamp. If only the ID gets stored, the timestamp
        // stays 0 and the next call regenerates it.
        SharedPreferencesHelper.write(PPID_SHARED_PREFERENCES_KEY, ppid)
        SharedPreferencesHelper.write(PPID_SHARED_PREFERENCES_TIMESTAMP_KEY, System.currentTimeMillis())
    }

    /**
     * Gets a PPID. Automatic PPID has to be enabled and the user needs to have the consent set to true.
     * if the PPID is available in the SharedPreferences and is not older than 12 months, it will be returned.
     * Otherwise, a new PPID will be generated and stored in the SharedPreferences.
     * @return PPID
     */
    fun getPPID(): String? {
        if (!automaticPpidEnabled) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(PPIDManager::class.java, "Automatic PPID is disabled"))
            }
            return null
        }

        // User needs to have the consent set to true first
        val consent = ConsentHelper.addApptrHasConsentForAdId()
        if (!consent) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(PPIDManager::class.java, "AATKit does not have consent, PPID cannot be retrieved"))
            }
            return null
        }
        var ppid: String? = getPpid()
        val ppidTimestamp: Long = getPpidTimestamp()
        // A zero timestamp is treated as missing even when an ID exists, so both values get
        // replaced together.
        if (ppid == null || ppidTimestamp == 0L) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(PPIDManager::class.java, "No PPID found in shared preferences, generating a new one"))
            }
            ppid = UUID.randomUUID().toString()
            storePpidToSharedPreferences(ppid)
        } else {
            if (isOlderThan12Months(ppidTimestamp)) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(PPIDManager::class.java, "PPID timestamp is older than 12 months, generating a new one"))
                }
                ppid = UUID.randomUUID().toString()
                storePpidToSharedPreferences(ppid)
            }
        }
        return ppid
    }
}
