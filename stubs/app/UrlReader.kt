// Stand-in for the display SDK's missing URL reader: the whole body of a URL as text, null when it can't be read.
package app

import java.io.IOException
import java.net.URL

object UrlReader {
    @JvmStatic
    fun read(url: URL): String? = try {
        url.openStream().use { it.readBytes().toString(Charsets.UTF_8) }
    } catch (e: IOException) {
        null
    }
}
