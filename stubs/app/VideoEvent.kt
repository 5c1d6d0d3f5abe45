// Stand-in for the display SDK's missing video events: what a video ad reports to its tracker.
package app

enum class VideoEvent {
    CREATIVE_VIEW, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE, PAUSE, RESUME, REWIND, SKIP, MUTE, UNMUTE,
    CLICK, TIME_TO_CLICK, PLAYER_EXPAND, PLAYER_COLLAPSE, FULLSCREEN, EXIT_FULLSCREEN, LOADED
}
