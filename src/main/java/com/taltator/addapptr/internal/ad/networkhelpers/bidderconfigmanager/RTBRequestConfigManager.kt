/*
 * Tracks which network last loaded or failed to load, and hands out that bidder's config or else
 * the base config. Bidder configs are built once, in the constructor, from the bidder list.
 */
package com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager

import com.taltator.addapptr.internal.config.AdConfig
import com.melnoto.sdk.protocols.RTBDSPAdProtocol

class RTBRequestConfigManager(config: AdConfig, bidders: List<RTBDSPAdProtocol>) {

    private var currentNetworkName: String? = null
    private var config: AdConfig = config
    private val graviteSDKName = "Gravite"
    private var biddersConfig = ArrayList<RTBBidderConfig>()
    var currentBidderName: String? = null
        private set

    init {
        biddersConfig.addAll(bidders.map { RTBBidderConfig(it, this.config)})
    }

    fun getConfig(): AdConfig {
       // A null current name or a name with no matching bidder falls back to the base config.
       val bidder = biddersConfig.firstOrNull { b -> b.name == currentNetworkName }

        return bidder?.let {
            bidder.config
        } ?: this.config
    }

    fun didFailToLoad(network: String) {
        var net = network
        // When Gravite fails, the next network is picked at random from Gravite plus every bidder
        // name. With two bidders, each of the three candidates has a one in three chance.
        if (net == graviteSDKName) {
            val list = ArrayList<String>()
            list.add(graviteSDKName)
            list.addAll(biddersConfig.map { b -> b.name })
            list.shuffle()
            net = list.first()
        }
        currentNetworkName = net
        currentBidderName = null
    }

    fun didLoadAd(network: String, bidder: String) {
        currentNetworkName = network
        // An empty bidder name is stored as null.
        currentBidderName = if (bidder.isEmpty()) null else bidder
    }
}
