/*
 * Derives a per-bidder ad config from an RTB bidder adapter. It edits the result of
 * originalConfig.copy(), setting the network from the bidder name and the ad id from the adapter's
 * type.
 */
package com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.ad.networkhelpers.AdMobDSPHelper
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.config.AdConfig
import com.melnoto.sdk.protocols.RTBDSPAdProtocol

class RTBBidderConfig(adapter: RTBDSPAdProtocol, originalConfig: AdConfig) {

    var name: String = adapter.bidderName
    var config: AdConfig

    init {
        val conf = originalConfig.copy()

        val network = getNetwork(adapter.bidderName)
        if (network != null) {
            conf.network = network
        }

        // AdMob adapters give adID, with null becoming an empty string; Meta adapters give appId
        // and placementId joined by a colon, such as "123:456". Any other adapter gets an empty
        // id.
        var id = ""
        if (adapter is AdMobDSPHelper.AdMobDSPAdapterInterface) {
            id = adapter.adID ?: ""
        } else if (adapter is MetaBiddingHelper.MetaBiddingAdapterInterface) {
            id = adapter.appId + ":" + adapter.placementId
        }

        conf.adId = id

        config = conf
    }

    companion object {
        /**
         * Matching is exact and case-sensitive: only "Admob" and "meta" map to a network, and any
         * other name returns null, so the copy keeps its original network.
         */
        fun getNetwork(name: String): AdNetwork? {
            return if (name == "Admob") {
                AdNetwork.ADMOBBIDDING
            } else if (name == "meta") {
                AdNetwork.METABIDDING
            } else null
        }
    }
}
