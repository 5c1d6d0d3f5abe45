// Stand-in for the web-ad SDK's mediation answer parser (com.zendelia.visx): the "ads" array of a JSON answer.
package ads.response

import org.json.JSONObject

class AdResponse(val ads: List<JSONObject>?)

object AdResponseParser {
    fun parse(json: String): AdResponse {
        val array = JSONObject(json).optJSONArray("ads") ?: return AdResponse(null)
        return AdResponse((0 until array.length()).map { array.getJSONObject(it) })
    }
}
