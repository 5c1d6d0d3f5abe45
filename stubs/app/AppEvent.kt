// Stand-in for the display SDK's missing VAST event names: the linear tracking events a video ad fires once
// (consumable) and those it fires each time they happen.
package app

object AppEvent {
    val CONSUMABLE_EVENTS = listOf("creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip")
    val NON_CONSUMABLE_EVENTS = listOf("mute", "unmute", "pause", "resume", "rewind", "playerExpand", "playerCollapse",
        "fullscreen", "exitFullscreen")
}
