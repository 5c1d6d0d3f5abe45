/*
 * Parses colon-separated Meta bidding keys into an app id and a placement id, and holds the string
 * keys used for Meta bidding parameters. Parsing first checks the cached library flag. It returns
 * null with a warning when that flag is false or the key has too few parts. Warnings are logged
 * under the MetaBiddingBanner class.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.util.Log

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.internal.ad.banners.MetaBiddingBanner
import com.taltator.addapptr.internal.module.Logger

internal object MetaBiddingHelper {
    /**
     * Drops everything from the first hyphen on; a version string with no hyphen is returned
     * whole.
     */
    val version: String
        get() = AATKit.getVersion().substringBefore('-')

    /**
     * Null until hasMetaLibrary is first read, then holds the cached result.
     */
    private var _hasMetaLibrary: Boolean? = null

    private val hasMetaLibrary: Boolean
        get() {
            if (_hasMetaLibrary == null) {
                _hasMetaLibrary =
                        try {
                            true
                        } catch (e: ClassNotFoundException) {
                            // Class not found
                            false
                        }
            }
            return _hasMetaLibrary == true
        }

    interface MetaBiddingAdapterInterface {
        var appId: String?
        var placementId: String?
    }

    /**
     * For example "app:place" gives ParsedKey("app", "place"); "a:b:c" also succeeds and ignores
     * "c"; a key without a colon returns null.
     */
    fun parseKey(key: String): ParsedKey? {
        if (!hasMetaLibrary) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(MetaBiddingBanner::class.java, "MetaBidding library not available"))
            }
            return null
        }
        val split = key.split(":")
        if (split.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(MetaBiddingBanner::class.java, "Invalid key format: $key"))
            }
            return null
        }
        return ParsedKey(split[0], split[1])
    }

    class ParsedKey(val appId: String, val placementId: String)

    /**
     * Each entry pairs a name with the fixed key string kept in value.
     */
    enum class Constants(val value: String) {
        PLACEMENT_ID("extmetatagid"),
        APP_ID("extmetaappid"),
        TOKEN("extmetabuyeruid"),
        PLATFORM_ID("extmetaplatformid"),
        VERSION("extmetavers"),
        TEST_MODE("extmetatest");
    }
}
