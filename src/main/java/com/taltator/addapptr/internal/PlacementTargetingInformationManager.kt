/*
 * Builds the targeting information sent with an ad request by combining this placement's own
 * targeting with global and server-provided targeting. extractTargetingInfo asks the open
 * getSpecificTargetingInformation for the network-specific part. When global data is wanted, it
 * picks keywords and content URLs with the specific value taking precedence, then appends server
 * keywords on top.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.module.GlobalTargetingInformation
import com.taltator.addapptr.internal.module.TargetingInformation

open class PlacementTargetingInformationManager(
    private val placementTargetingInformation: TargetingInformation?
) {
    fun extractTargetingInfo(ad: Ad, includeGlobal: Boolean): TargetingInformation? {
        // When includeGlobal is false this value is returned unchanged, even if null.
        val specificTargetingInformation = getSpecificTargetingInformation(ad.config.network)
        if (includeGlobal) {
            var targetingMap: Map<String, List<String>>? = null
            // Keywords are used only for networks in the whitelist, or for every network when the
            // whitelist is empty. Otherwise targetingMap stays null, but the content URLs below
            // still apply.
            if (AdController.networkWhitelistForTargeting.isEmpty() || AdController.networkWhitelistForTargeting.contains(
                    ad.config.network
                )
            ) {
                // Both network-specific and global targeting info can be used
                targetingMap =
                        if (specificTargetingInformation?.keywordTargetingMap?.isNotEmpty() == true) {
                            // Use network-specific keywords
                            specificTargetingInformation.keywordTargetingMap
                        } else if (GlobalTargetingInformation?.keywordTargetingMap?.isNotEmpty() == true) {
                            // Use global keywords
                            GlobalTargetingInformation.keywordTargetingMap
                        } else {
                            null
                        }

                val targetingMapFromServer =
                    GlobalTargetingInformation?.keywordTargetingFromServer
                if (targetingMapFromServer?.isNotEmpty() == true) {
                    targetingMap =
                            if (targetingMap?.isNotEmpty() == true) {
                                val remoteTargetingMap = targetingMapFromServer.toMutableMap()
                                // Merges key by key with local values first. For example, local
                                // {a:[x]} and server {a:[y], b:[z]} give {a:[x, y], b:[z]}, and
                                // duplicate values are kept.
                                val finalMap = targetingMap.keys.union(remoteTargetingMap.keys)
                                    .associateWith {
                                        val first = targetingMap!![it] ?: emptyList()
                                        val second = remoteTargetingMap[it] ?: emptyList()
                                        first + second
                                    }
                                finalMap
                            } else {
                                targetingMapFromServer
                            }
                }
            }
            // Each URL falls back from specific to global on its own, so the result can mix
            // sources.
            val contentUrl = specificTargetingInformation?.contentTargetingUrl
                ?: GlobalTargetingInformation?.contentTargetingUrl
            val multiContentUrls = specificTargetingInformation?.multiContentTargetingUrls
                ?: GlobalTargetingInformation?.multiContentTargetingUrls
            // Returns null, not an empty TargetingInformation, when none of the three parts exist.
            return if (targetingMap != null || contentUrl != null || multiContentUrls != null) {
                TargetingInformation(
                    targetingMap,
                    contentUrl,
                    multiContentUrls
                )
            } else null

        } else {
            return specificTargetingInformation
        }
    }

    /**
     * By default the network is ignored and the constructor value is returned for every network,
     * and subclasses may override this to vary by network.
     */
    open fun getSpecificTargetingInformation(network: AdNetwork): TargetingInformation? {
        return placementTargetingInformation
    }
}
