/*
 * Tells whether an ad network should be skipped. Once child direction is switched on, every
 * network outside a fixed allow-set is skipped, and while it is off none is.
 */
package com.taltator.addapptr.internal.module

import androidx.annotation.RestrictTo
import com.taltator.addapptr.AdNetwork

@RestrictTo(RestrictTo.Scope.LIBRARY)
object ChildNetworkStopList {
    var isChildDirected = false
        /**
         * The JVM setter name lets Java callers write setIsChildDirected(true).
         */
        @JvmName("setIsChildDirected")
        set

    private val familySafeNetworks = setOf(
        AdNetwork.ADMOB,
        AdNetwork.DFP,
        AdNetwork.DFPDIRECT,
        AdNetwork.INMOBI,
        AdNetwork.IRONSOURCENEW,
        AdNetwork.KIDOZ,
        AdNetwork.SUPERAWESOME,
        AdNetwork.UNITY,
        AdNetwork.VUNGLE2
    )

    fun shouldSkipNetwork(network: AdNetwork) = isChildDirected && !familySafeNetworks.contains(network)
}
