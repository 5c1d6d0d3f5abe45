/*
 * Holds four integer margins, each defaulting to zero, and adds two sets side by side.
 */
package app.ad2

data class ParallaxMargins(val left: Int = 0, val top: Int = 0, val right: Int = 0, val bottom: Int = 0) {

    /**
     * Each side is summed on its own; for example, left 4 plus left 6 gives left 10.
     */
    operator fun plus(otherMargins: ParallaxMargins): ParallaxMargins {
        return ParallaxMargins(
            left + otherMargins.left,
            top + otherMargins.top,
            right + otherMargins.right,
            bottom + otherMargins.bottom
        )
    }
}
