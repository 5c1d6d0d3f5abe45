/*
 * Prepares Gravite RTB requests. It maps SDK genders to the RTB gender enum and parses
 * bundleId:placementId keys into a ParsedKey. A successful parse also applies the geo-location and
 * child-directed flags to the RTB SDK's global manager.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.util.Log
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.melnoto.sdk.RTBGender
import com.melnoto.sdk.RTBSDKManager

object GraviteRTBHelper {
    fun parseGenderToRTB(gender: AATKitGender?): RTBGender? {
        return when (gender) {
            AATKitGender.MALE -> RTBGender.MALE
            AATKitGender.FEMALE -> RTBGender.FEMALE
            AATKitGender.OTHER -> RTBGender.OTHER
            null -> null
        }
    }

    data class ParsedKey(
        val bundleId: String,
        val placementId: Int,
    )

    fun setUpAndParseKey(adId: String): ParsedKey? {
        /**
         * For example app:42 gives bundle app and placement 42. A key without a colon, or with a
         * non-integer second part such as app:x, yields null after a warning. Extra segments are
         * ignored.
         */
        val args = adId.split(":").toTypedArray()

        if (args.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        this,
                        "Not enough arguments for Gravite RTB config! Check your network key configuration."
                    )
                )
            }
            return null
        }

        val bundleId = args[0]
        val placementId  = try {
            args[1].toInt()
        } catch (nfe: NumberFormatException) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "Error parsing key for Gravite RTB"), nfe)
            }
            return null
        }
        /**
         * These global flags are refreshed only after the key has parsed, so a bad key leaves them
         * as they were.
         */
        RTBSDKManager.useGeoLocation = LocationUtils.isGeoTrackingEnabled()
        RTBSDKManager.isChildDirected = ChildNetworkStopList.isChildDirected
        return ParsedKey(bundleId, placementId)
    }
}
