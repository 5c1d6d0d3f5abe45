// Stand-in for the web-ad SDK's number parsing (com.zendelia.visx): bridge and size values come as text.
package util

object NumberParser {
    /** A whole or decimal number, truncated; empty or unreadable text gives 0. */
    fun parse(text: String?): Int = text?.trim()?.toDoubleOrNull()?.toInt() ?: 0

    fun parseNumber(text: String?): Int = parse(text)
}

fun String?.parseInt(): Int = NumberParser.parse(this)
