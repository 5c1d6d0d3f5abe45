/*
 * A serializable snapshot of one placement's state, holding its type, reload and delay timings,
 * loaded and last shown network names, history, attached ads and an optional set of
 * frequency-capping limits. The debug dialog reads these values to build its placement text and
 * list rows.
 */
package com.taltator.addapptr.internal.module.debugscreen

import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import java.io.Serializable

class PlacementDebugInfo(
        val placementName: String,
        val placementType: String,
        val activeFrequencyCapping: FrequencyCappingDebugInfo? = null,
        val bannerAutoReloadInterval: Long,
        val initialDelay: Long,
        val remainingTime: Long,
        val loadedAdsNetworkName: String,
        val isLoadingNewAd: Boolean,
        val isAdQualityActive: Boolean,
        val placementHistory: Array<PlacementHistoryInfo>? = null,
        val lastShownAdNetworkName: String? = null,
        val adsAttachedToLayout: List<Ad>? = null
) : Serializable {
    /**
     * Limits of the active capping, passed to DebugScreenHelper.describeFrequencyCapping for
     * display.
     */
    class FrequencyCappingDebugInfo(
            val maxImpressionsPerSession: Int,
            val maxImpressionsPerHour: Int,
            val maxImpressionsPerDay: Int,
            val maxImpressionsPerWeek: Int,
            val maxImpressionsPerMonth: Int,
            val minTimeBetweenImpressions: Int
        ) : Serializable
}
