/*
 * Builds the "media" log node. The constructor arguments go into a map, with the two enums stored
 * as their integer values, and AppContextHolder.mapToSortedJSONObject converts that map to JSON.
 * getJsonObject returns the result, or null if the conversion produced no keys or threw a
 * JSONException; the exception is logged and not rethrown.
 */
package log.node

import app.AppContextHolder
import log.LogNode
import org.json.JSONException
import org.json.JSONObject
import sdk.display.SasLog

class MediaLogNode(
    mediaType: MediaType2,
    containerType: ContainerType,
    mediaUrl: String,
    bitrate: Long,
    width: Long,
    height: Long,
    duration: Long,
) : LogNode() {

    /**
     * Only the integer value reaches the JSON, e.g. VPAID is written as type 1, so reordering
     * entries is harmless but changing a value alters the log.
     */
    enum class MediaType2(
        val value: Int,
    ) {
        NATIVE(0),
        VPAID(1)
    }

    enum class ContainerType(val value: Int) {
        NONE(0),
        VAST(1)
    }

    private var json: JSONObject? = null

    override fun getName(): String {
        return "media"
    }

    override fun getJsonObject(): JSONObject? {
        return json
    }

    init {
        val map: MutableMap<String, Any> = java.util.HashMap()
        try {
            map["type"] = mediaType.value
            map["container"] = containerType.value
            map["url"] = mediaUrl
            map["bitrate"] = bitrate
            map["width"] = width
            map["height"] = height
            map["duration"] = duration
            val logMedia = AppContextHolder.mapToSortedJSONObject(map)
            // An empty object is never stored; json stays null, the same outcome as a failed
            // conversion.
            if (logMedia.length() > 0) {
                json = logMedia
            }
        } catch (e: JSONException) {
            SasLog.shared.logError("SASLogMediaNode", "Error while creating the SASLogMediaNode: $e")
        }
    }
}
