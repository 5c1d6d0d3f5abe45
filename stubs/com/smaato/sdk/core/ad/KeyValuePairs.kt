// Stand-in for the Smaato SDK's targeting key-value pairs (com.smaato.sdk.core.ad.KeyValuePairs).
package com.smaato.sdk.core.ad

class KeyValuePairs {
    val values = mutableMapOf<String, String>()

    fun setTargetingValue(key: String, value: String) {
        values[key] = value
    }
}
