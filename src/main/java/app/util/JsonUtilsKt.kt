package app.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Used to retrieve a json field as [Boolean]
 *
 * Falls back to the integer values 0 and 1 if the field is not a boolean.
 *
 * @receiver [JSONObject] The json to use for the retrieval
 * @param name The name of the field
 *
 * @return The parsed [Boolean] or null
 */
fun JSONObject.getBooleanOrNull(name: String): Boolean? {
    // getBoolean throws JSONException when the field is missing or not boolean-like. Only then are
    // the integers 0 and 1 tried, so 2 or a non-numeric value gives null.
    return try {
        getBoolean(name)
    } catch (e: JSONException) {
        getIntOrNull(name)?.let {
            when (it) {
                0 -> false
                1 -> true
                else -> null
            }
        }
    }
}


/**
 * Used to retrieve a json field as [Double]
 *
 * @receiver [JSONObject] The json to use for the retrieval
 * @param name The name of the field
 *
 * @return The parsed [Double] or null
 */
fun JSONObject.getDoubleOrNull(name: String): Double? {
    // A missing or non-numeric field gives null instead of an exception.
    return try {
        getDouble(name)
    } catch (e: JSONException) {
        null
    }
}

/**
 * Used to retrieve a json field as [Int]
 *
 * @receiver [JSONObject] The json to use for the retrieval
 * @param name The name of the field
 *
 * @return The parsed [Int] or null
 */
fun JSONObject.getIntOrNull(name: String): Int? {
    return try {
        getInt(name)
    } catch (e: JSONException) {
        null
    }
}

/**
 * Used to retrieve a json field as [String]
 *
 * @receiver [JSONObject] The json to use for the retrieval
 * @param name The name of the field
 *
 * @return The parsed [String], or null if it is missing or empty
 */
fun JSONObject.getStringOrNull(name: String): String? {
    return try {
        // An empty string is treated like a missing field, so "" returns null.
        getString(name).takeIf { it.isNotEmpty() }
    } catch (e: JSONException) {
        null
    }
}

/**
 * Parse a [JSONObject] into a [Map]<[String], [Any]>
 *
 * In case of nested objects and array they will be also be parsed
 *
 * @receiver [JSONObject] The json object to parse
 *
 * @return [Map]<[String], [Any]> The parsed json as a map
 *
 * @throws [JSONException] If parsing of the json fails
 */
@Throws(JSONException::class)
fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith {
    // Nested objects are converted recursively. Arrays are rebuilt as an object keyed by index so
    // each element goes through the same conversion.
    when (val value = get(it)) {
        is JSONObject -> value.toMap()
        is JSONArray ->
            JSONObject((0 until value.length()).associate { index -> index.toString() to value[index] })
                .toMap().values.toList()
        // JSONObject.NULL is a sentinel object, not Kotlin null, so it is mapped to null here.
        JSONObject.NULL -> null
        else -> value
    }
}
