/*
 * Treats text as HTML when a case-insensitive "<!DOCTYPE html" appears anywhere in it.
 */
package app

internal object HtmlDetector {
    private val HTML_DOCTYPE_PATTERN = Regex("\\s*<!DOCTYPE html(?s).*", RegexOption.IGNORE_CASE)
    fun isHtml(rawHtml: String): Boolean = HTML_DOCTYPE_PATTERN.containsMatchIn(rawHtml)
}
