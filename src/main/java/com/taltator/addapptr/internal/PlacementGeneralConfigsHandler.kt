/*
 * Matches a placement against a list of ad configs and gives each accepted config to the placement
 * through addConfig. filterAdConfigs keeps only configs whose size equals the placement's ad type.
 * Banner configs then pass a size check chosen by the placement's concrete class, while
 * fullscreen, native and rewarded configs go straight to the name check. matchPlacementWithConfig
 * is the final gate on every path, and rejected configs are only logged, at verbose level.
 */
package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.AdType
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.Logger

object PlacementGeneralConfigsHandler {
    /**
     * For in-feed banners the placement's own requestConfigHandler decides size support, not the
     * config's size list as on the sticky banner path.
     */
    private fun filterInfeedBannerPlacement(
        config: AdConfig,
        placement: InfeedBannerPlacementImplementation
    ) {
        if (placement.requestConfigHandler.isConfigSupported(config, placement.size)) {
            matchPlacementWithConfig(placement, config)
        } else if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(this, "No matching sizes for config: $config and placement: $placement")
            )
        }
    }

    private fun filterStickyBannerPlacement(
        config: AdConfig,
        placement: ClassicBannerPlacementAbstract
    ) {
        // A config reaches the name check only if its supportedPlacementSizes contains this
        // placement's exact size, otherwise it is dropped.
        if (config.supportedPlacementSizes.contains(placement.size)) {
            matchPlacementWithConfig(placement, config)
        } else if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(this, "No matching sizes for config: $config and placement: $placement")
            )
        }
    }

    private fun filterWithBannerAdConfig(
        placement: PlacementImplementation,
        config: AdConfig
    ) {
        // A banner-typed placement of any other class gets no config and is logged as an error.
        if (placement is ClassicBannerPlacementAbstract) {
            filterStickyBannerPlacement(config, placement)
        } else if (placement is InfeedBannerPlacementImplementation) {
            filterInfeedBannerPlacement(config, placement)
        } else if (Logger.isLoggable(Log.ERROR)) {
            Logger.log(Log.ERROR, Logger.formatMessage(this, "Invalid placement type $placement"))
        }
    }

    private fun matchPlacementWithConfig(
        placement: PlacementImplementation,
        config: AdConfig
    ) {
        // A config that names a placement applies only to the placement with the same
        // reportingName. A null or empty name makes it a general config.
        if (config.placementName?.isNotEmpty() == true) {
            if (config.placementName == placement.reportingName) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(this, "Add config: $config - placement: $placement")
                    )
                }
                placement.addConfig(config)
            }
        } else if (placement.isAcceptsGeneralRules) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "(acceptsGeneralRules) Add config: $config - placement: $placement")
                )
            }
            placement.addConfig(config)
        } else if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(this, "Ignoring config: $config for placement: $placement")
            )
        }
    }

    fun filterAdConfigs(placement: PlacementImplementation, config: ArrayList<AdConfig>) {
        for (adConfig in config) {
            if (placement.adType == adConfig.size) {
                when (placement.adType) {
                    AdType.BANNER -> filterWithBannerAdConfig(placement, adConfig)
                    AdType.FULLSCREEN, AdType.NATIVE, AdType.REWARDED -> matchPlacementWithConfig(
                        placement,
                        adConfig
                    )
                }
            }
        }
    }

}
