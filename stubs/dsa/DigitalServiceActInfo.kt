// Stand-in for the display SDK's missing Digital Services Act information of an ad (the ad call's "dsa" object): on
// whose behalf the ad shows, who paid for it, who renders the DSA notice, and the transparency entries.
package dsa

import org.json.JSONObject

enum class AdRender { WILL_NOT_RENDER, WILL_RENDER }

enum class PubRender { CANNOT_RENDER, COULD_RENDER, WILL_RENDER }

class DigitalServiceActInfo(
    val behalf: String,
    val paid: String,
    val adRender: AdRender,
    val pubRender: PubRender,
    val transparency: List<Any?>,
) {
    companion object {
        fun fromJson(json: JSONObject) = DigitalServiceActInfo(
            json.optString("behalf"),
            json.optString("paid"),
            AdRender.values()[json.optInt("adrender")],
            PubRender.values()[json.optInt("pubrender")],
            json.optJSONArray("transparency")?.let { a -> (0 until a.length()).map { a.get(it) } } ?: emptyList(),
        )
    }
}
