/*
 * Reads a key with a fallback: each method returns the stored value when the key exists, otherwise
 * an empty JSONArray or an empty string.
 */
package util

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {

    fun optJsonArray(jsonObject: JSONObject, key: String): JSONArray {
        val result = if (jsonObject.has(key)) {
            // A key that is present but holds a non-array value makes getJSONArray throw
            // JSONException.
            jsonObject.getJSONArray(key)
        } else {
            JSONArray()
        }

        return result
    }

    fun optString(jsonObject: JSONObject, key: String): String {
        return if (jsonObject.has(key)) {
            jsonObject.getString(key)
        } else {
            ""
        }
    }
}
