// Stand-in for the display SDK's missing VAST macros: the IAB macros the SDK fills in the URLs a VAST names (the ad
// tag URLs of wrappers, the tracking URLs).
package vast

object VastMacros {
    fun generateDefaultVastMacrosMap(advertisingId: String?, sdkName: String, sdkVersion: String, pageId: String?): Map<String, String> =
        mapOf("[IFA]" to (advertisingId ?: ""), "[CLIENTUA]" to "$sdkName/$sdkVersion", "[PAGEID]" to (pageId ?: ""))

    // The URL with each macro of the map replaced by its URL-encoded value
    fun replace(url: String, macros: Map<String, String>): String =
        macros.entries.fold(url) { result, (macro, value) -> result.replace(macro, java.net.URLEncoder.encode(value, "UTF-8")) }
}
