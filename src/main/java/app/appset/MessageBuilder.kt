/*
 * Returns a new StringBuilder holding only the given text, ready for appending.
 */
package app.appset

object MessageBuilder {
    fun newTaggedBuilder(name: String, tag: String, text: String): StringBuilder {
        return StringBuilder(text)
    }
}
