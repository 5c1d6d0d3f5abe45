/*
 * Backslash-escapes each single quote not already preceded by a backslash.
 */
package app

internal object QuoteEscaper {
    fun escapeQuotes(stringToEscape: String): String {
        return stringToEscape.replace("(?<!\\\\)'".toRegex(), "\\\\'")
    }
}
