package com.melnoto.sdk

import logging.LogTag
import logging.Log2 as Logger

/**
 * Provides APIs to help you configure user based targeting for your RTB Ads.
 */

class RTBUserTargeting(
    /** The user ID as defined by the publisher  */
    var userID: String? = null,

    /** The user's Utiq AdTech pass */
    var utiqAdtechpass: String? = null,

    /**
     * Describes [gender] element[RTBGender]
     */
    var gender: RTBGender? = null,

    /** The keywords as defined by the publisher  */
    var keywords: List<String>? = null,

    yearOfBirth: Int? = null,

) {
    private val logTag = LogTag { Companion.getLogTag() }

    /** Four-digit year of birth; any other value is ignored */
    var yearOfBirth: Int? = null
        set(value) {
            // The range is inclusive. A value of 85 or 19850 is logged and stored as null, which
            // also clears any earlier valid year.
            field = if (value == null || value in 1000..9999) {
                value
            } else {
                if (Logger.isLoggable(6)) {
                    Logger.log(
                        6,
                        Logger.formatMessage(
                            logTag,
                            "Invalid value for yearOfBirth parameter $value. " +
                                    "please pass a 4-digit value.\nIgnoring yearOfBirth!"
                        )
                    )
                }
                null
            }
        }

    /**
     * The constructor parameter is a separate value, so passing it through the setter applies the
     * range check at construction too.
     */
    init {
        this.yearOfBirth = yearOfBirth
    }

    companion object {
        private fun getLogTag() = "RTBUserTargeting"
    }
}
