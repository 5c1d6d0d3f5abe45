/*
 * Pairs a content string with the ContentType that classifies it.
 */
package ads.contentinfo

internal class TypedContent(val type: ContentType, val content: String)
