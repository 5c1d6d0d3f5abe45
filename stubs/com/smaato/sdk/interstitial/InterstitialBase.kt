// Stand-in for the Smaato SDK's shared interstitial settings (com.smaato.sdk.interstitial.InterstitialBase): the
// key-value pairs that the next requests carry.
package com.smaato.sdk.interstitial

import com.smaato.sdk.core.ad.KeyValuePairs

object InterstitialBase {
    var pairs: KeyValuePairs? = null
        private set

    @JvmStatic
    fun setKeyValuePairs(pairs: KeyValuePairs?) {
        this.pairs = pairs
    }
}
