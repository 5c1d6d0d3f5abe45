package app.util

import org.json.JSONException
import org.json.JSONObject

/**
 * Converts the map into a JSON string
 *
 * @return The JSON string, or null if the conversion fails
 */
fun Map<*, *>.toJsonString(): String? {
    return try {
        // JSONObject(map) can throw JSONException; a failure yields null instead of propagating.
        JSONObject(this).toString()
    } catch (e: JSONException) {
        null
    }
}

/**
 * Keep only the entries whose key and value are strings
 */
fun Map<*, *>.filterStringMap(): Map<String, String> = this.filterKeys { it is String }
    .filterValues { it is String }.mapKeys { it.key.toString() }.mapValues { it.value.toString() }
