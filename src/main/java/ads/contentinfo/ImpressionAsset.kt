package ads.contentinfo

import java.io.Serializable

internal class ImpressionAsset(url: String?) : Serializable {
    /**
     * Starts with only the "url" key; any other field reads as null.
     */
    val params = hashMapOf<String, Any?>("url" to url)

    // null when the field is absent, empty when its value is not a string
    fun getValue(field: String): String? {
        return try {
            params[field] as String?
        } catch (e: ClassCastException) {
            ""
        }
    }
}
