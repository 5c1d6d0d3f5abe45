/*
 * String helpers for URLs: cutting a production URL down to its directory, substituting bracketed
 * macros, and building a percent-encoded query string.
 */
package app

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

internal object UrlUtils {
    fun getBaseUrl(prodUrl: String): String? {
        try {
            val url = URL(prodUrl)
            return url.protocol + "://" + url.host + (if (url.port != -1) ":" + url.port else "") + url.path.substring(0, url.path.lastIndexOf("/") + 1)
        } catch (_: MalformedURLException) {
            return null
        }
    }

    fun replaceMacros(url: String, macros: Map<String, String>): String {
        if (macros.isEmpty()) {
            return url
        }
        var resultUrl = url
        for (macro in macros.entries) {
            // a macro is enclosed in square brackets
            resultUrl = resultUrl.replace("[${macro.key}]", macro.value)
        }
        return resultUrl
    }

    fun buildQuery(parameters: Map<String, String?>): String {
        val result = StringBuilder()
        for (entry in parameters.entries) {
            val value = entry.value
            // Entries with null values add neither a key nor a separator, and keys are appended
            // without encoding.
            if (value != null) {
                if (result.isNotEmpty()) {
                    result.append("&")
                }
                result.append(entry.key + "=" + urlEncode(value))
            }
        }
        return result.toString()
    }

    fun urlEncode(parameter: String): String {
        try {
            // URLEncoder writes spaces as +, which is turned into %20 here; a literal + is already
            // encoded as %2B.
            return URLEncoder.encode(
                parameter, "UTF-8"
            ).replace("+", "%20")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return parameter
    }
}
