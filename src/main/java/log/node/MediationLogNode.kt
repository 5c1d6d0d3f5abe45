/*
 * Builds the "mediation" log node from the mediated SDK's name and version and the adapter's
 * version and class name. It follows the same path as the media node: map, sorted JSON, then an
 * error log on failure. getJsonObject gives null when the conversion throws or yields no keys.
 */
package log.node

import app.AppContextHolder
import log.LogNode
import org.json.JSONException
import org.json.JSONObject
import sdk.display.SasLog

class MediationLogNode(
    sdkName: String,
    sdkVersion: String,
    adapterVersion: String,
    adapterClassname: String
) : LogNode() {

    private var json: JSONObject? = null

    override fun getName(): String {
        return "mediation"
    }

    override fun getJsonObject(): JSONObject? {
        return json
    }

    init {
        val map: MutableMap<String, Any> = java.util.HashMap()
        try {
            map["sdkName"] = sdkName
            map["sdkVersion"] = sdkVersion
            map["adapterVersion"] = adapterVersion
            map["adapterClassname"] = adapterClassname
            val logMediation = AppContextHolder.mapToSortedJSONObject(map)
            // Keeps json null for an empty result, so no empty mediation object is ever returned.
            if (logMediation.length() > 0) {
                json = logMediation
            }
        } catch (e: JSONException) {
            SasLog.shared.logError("SASLogMediaNode", "Error while creating the SASLogMediationNode: $e")
        }
    }
}
