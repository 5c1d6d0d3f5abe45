/*
 * Fills "{key}" placeholders in ad configs with values taken from a map. prepareConfigs copies
 * each config, then rewrites adId and extraInfo on each AdConfig, including the ones nested in a
 * CombinedRtaAdConfig. Configs of any other type are copied but not changed.
 */
package com.taltator.addapptr.internal.module

import android.util.Log
import com.taltator.addapptr.internal.CombinedRtaAdConfig
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

object KeyReplacer {

    /**
     * Keys are applied in map order, so a value that itself contains "{other}" can be replaced by
     * a later key. For example, adId "id-{slot}" with slot→"abc" gives "id-abc".
     */
    private fun performReplacement(config: AdConfig, keys: Map<String, String>) {
        keys.forEach { (key, replacementValue) ->
            config.adId = config.adId.replace("{$key}", replacementValue)
            config.extraInfo = config.extraInfo?.replace("{$key}", replacementValue)
        }
    }

    fun prepareConfigs(configs: List<AbstractAdConfig>, keys: Map<String, String>?): List<AbstractAdConfig> {
        // With a null or empty map, the same list instance is returned and nothing is copied.
        if (keys.isNullOrEmpty()) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(KeyReplacer::class.java, "No replacements to be performed, using original configs"))
            }
            return configs
        }

        // Replacement works on the objects returned by copy(), which are gathered into a new list
        // that becomes the result.
        val configsCopy = configs.map { it.copy() }.toMutableList()
        configsCopy.forEach { config ->
            if (config is CombinedRtaAdConfig) {
                config.adConfigs.forEach { performReplacement(it, keys) }
            } else if (config is AdConfig) {
                performReplacement(config, keys)
            }
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(KeyReplacer::class.java, "Replaced configs: $configsCopy"))
        }
        return configsCopy
    }
}
