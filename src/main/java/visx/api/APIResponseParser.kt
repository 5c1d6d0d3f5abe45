/*
 * Extracts single fields from ad response JSON. Every JSONException is caught and logged, and a
 * default is returned instead: an empty string, a 0x0 size or 0.0. Callers therefore never see a
 * parse failure and cannot tell a missing value from a real default. Each string-taking method
 * re-parses the text it is given, so one response is parsed several times.
 */
package visx.api

import android.util.Log
import android.util.Size
import app.appset.MessageBuilder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object APIResponseParser {
    /**
     * Returns the value under key as text. It returns empty when the input is not a JSON object or
     * the key is absent, and org.json turns a numeric or boolean value into its string form.
     */
    fun parseStringField(json: String, key: String): String {
        var parsedJSON = ""
        try {
            parsedJSON = JSONObject(json).getString(key)
            Log.i("APIResponseParser", "APIResponse: Key: $key Parsed JSON String Value: $parsedJSON")
        } catch (e: JSONException) {
            Log.v("APIResponseParser", MessageBuilder.newTaggedBuilder("APIResponseParser", "TAG", "APIResponse: Parsing JSON Fail: ").append(e.message).toString())
        }
        return parsedJSON
    }

    fun parseShowAd(json: String) {
        var parsedValue = false
        try {
            parsedValue = JSONObject(json).getBoolean("show_ad")
            Log.i("APIResponseParser", "APIResponse: Key: show_ad Parsed JSON String Value: $parsedValue")
        } catch (e: JSONException) {
            Log.v("APIResponseParser", MessageBuilder.newTaggedBuilder("APIResponseParser", "TAG", "APIResponse: Parsing JSON Fail: ").append(e.message).toString())
        }
    }

    /**
     * Both width and height must be integers inside ext.size. If either one is missing, the whole
     * result falls back to 0x0 and the dimension that did parse is not kept.
     */
    fun parseSize(jsonExtString: String): Size {
        var parsedSize = Size(0, 0)
        try {
            parsedSize = Size(JSONObject(jsonExtString).getJSONObject("size").getInt("width"), JSONObject(jsonExtString).getJSONObject("size").getInt("height"))
        } catch (e: JSONException) {
            Log.v("APIResponseParser", MessageBuilder.newTaggedBuilder("APIResponseParser", "TAG", "APIResponse: Parsing JSON Fail: ").append(e.message).toString())
        }
        return parsedSize
    }

    /**
     * Only effect, messageAbove, messageBelow and currency are mapped. Any other key is logged and
     * returns empty, even when ext contains it.
     */
    fun parseExtString(jsonExtString: String, key: String): String {
        var parsedValue = ""
        try {
            val jsonExtObj = JSONObject(jsonExtString)
            when (key) {
                "effect" -> parsedValue = jsonExtObj.getString("effect")
                "messageAbove" -> parsedValue = jsonExtObj.getString("messageAbove")
                "messageBelow" -> parsedValue = jsonExtObj.getString("messageBelow")
                "currency" -> parsedValue = jsonExtObj.getString("currency")
                else -> Log.i("VISX_SDK --->", "API Response Extend JSON Object not containing received key for mapping its value")
            }
        } catch (e: JSONException) {
            Log.v("APIResponseParser", MessageBuilder.newTaggedBuilder("APIResponseParser", "TAG", "APIResponse: Parsing JSON Fail: ").append(e.message).toString())
        }
        return parsedValue
    }

    /**
     * Takes ext already parsed as an object. org.json coerces a numeric string such as "1.5" to
     * 1.5, while a missing or non-numeric price gives 0.0.
     */
    fun parsePrice(jsonExt: JSONObject): Double {
        var parsedValue = 0.0
        try {
            parsedValue = jsonExt.getDouble("price")
        } catch (e: JSONException) {
            Log.v("APIResponseParser", MessageBuilder.newTaggedBuilder("APIResponseParser", "TAG", "APIResponse: Parsing JSON Fail: ").append(e.message).toString())
        }
        return parsedValue
    }

    /**
     * Tries the object form first, then the array form, so either shape counts as valid. The field
     * parsers read only objects, so every field of an array response takes its default.
     */
    fun isValidJson(validationString: String): Boolean {
        var isValid = false
        try {
            JSONObject(validationString)
            isValid = true
        } catch (ex: JSONException) {
            try {
                JSONArray(validationString)
                isValid = true
            } catch (ex1: JSONException) {
                isValid = false
            }
        }
        if (isValid) {
            Log.i("APIResponseParser", "VALID JSON String: $validationString")
        }
        return isValid
    }
}
