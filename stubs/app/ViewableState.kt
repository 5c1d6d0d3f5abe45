// Stand-in for the display SDK's missing viewability state of a VAST ViewableImpression URL.
package app

enum class ViewableState(private val tag: String) {
    VIEWABLE("Viewable");

    companion object {
        fun fromString(tag: String): ViewableState? = values().firstOrNull { it.tag == tag }
    }
}
