/*
 * Converts the integer precision type reported with AdMob prices into the SDK's PrecisionType;
 * codes 1, 2 and 3 map to distinct values and anything else becomes UNKNOWN.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import com.taltator.addapptr.PriceInfo

object GoogleHelper {
    fun aatKitPrecisionFrom(admobType: Int): PriceInfo.PrecisionType {
        return when (admobType) {
            1 -> {
                PriceInfo.PrecisionType.ESTIMATED
            }
            2 -> {
                PriceInfo.PrecisionType.PUBLISHER_PROVIDED
            }
            3 -> {
                PriceInfo.PrecisionType.EXACT
            }
            else -> {
                PriceInfo.PrecisionType.UNKNOWN
            }
        }
    }
}
