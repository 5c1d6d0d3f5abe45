// Stand-in for the display SDK's missing audio mode of a video ad: muted, with sound, or by the ringer (auto).
package app.ad2

enum class AudioMode {
    MUTED, ON, AUTO;

    object AudioModeParser {
        fun parse(value: String?): AudioMode = when (value?.lowercase()) {
            "muted" -> MUTED
            "on" -> ON
            else -> AUTO
        }
    }
}
