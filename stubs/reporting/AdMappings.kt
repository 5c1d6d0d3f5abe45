// Stand-in for the display SDK's missing ad mappings: the mappings group an ad of the ad call names by its number.
package reporting

class AdMappings {
    data class AdMappingsGroup(val value: Int) {
        companion object {
            fun fromValue(value: Int) = AdMappingsGroup(value)
        }
    }
}
