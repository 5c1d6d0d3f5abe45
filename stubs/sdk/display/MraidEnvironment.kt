// Stand-in for the display SDK's missing MRAID environment: the MRAID placement types and orientations as the bridge
// names them, and where the MRAID bridge script is (the system property `sas.mraid.url` when set).
package sdk.display

class MraidEnvironment private constructor() {
    enum class PlacementType(val value: String) { INLINE("inline"), INTERSTITIAL("interstitial") }
    enum class Orientation(val value: String) { PORTRAIT("portrait"), LANDSCAPE("landscape"), NONE("none") }

    val mraidBridgeUrl: String get() = System.getProperty("sas.mraid.url", "https://mobile.callara.example/mraid.js")

    companion object {
        val instance = MraidEnvironment()
    }
}
