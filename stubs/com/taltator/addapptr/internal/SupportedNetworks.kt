// Stand-in for the mediation layer's network lists: the networks it may use, those the app disabled, those whose SDK
// the app left out, and those this device can't run. The layer fills them as it starts.
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdNetwork

object SupportedNetworks {
    val networks = mutableSetOf<AdNetwork>()
    val disabledNetworks = mutableSetOf<AdNetwork>()
    val networksWithRemovedSdks = mutableSetOf<AdNetwork>()
    val unsupportedNetworks = mutableSetOf<AdNetwork>()
}
