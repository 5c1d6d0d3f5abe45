// Stand-in for the web-ad SDK's MRAID ad state (com.zendelia.visx); toString gives the MRAID name that mraid.setState takes.
package ui.dialog

enum class AdState {
    LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN;

    override fun toString() = name.lowercase()
}
