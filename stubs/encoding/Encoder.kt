// Stand-in for the RTB SDK's URL encoder (encoding.Encoder), which is not in this build: a value made safe for a URL
// query (UTF-8); null when it can't be encoded.
package encoding

import java.net.URLEncoder

object Encoder {
    fun encode(value: String?): String? = try {
        URLEncoder.encode(value, "UTF-8")
    } catch (e: Exception) {
        null
    }
}
