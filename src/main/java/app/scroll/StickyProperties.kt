/*
 * Holds the mutable sticky settings that StickyHandler reads and setStickyProperties rewrites.
 */
package app.scroll

data class StickyProperties(
    var threshold: Int = 50,
    var width: Int,
    var height: Int,
    var position: String = "auto",
    var stickyMode: String = "auto"
)
