// Stand-in for the display SDK's missing VAST time parser: a skip offset or a duration is either a time
// ("HH:MM:SS" or "HH:MM:SS.mmm") or a percentage ("25%").
package app

object SkipOffsetParser {
    enum class OffsetType { DURATION, PERCENTAGE, UNKNOWN }

    private val duration = Regex("""(\d+):([0-5]?\d):([0-5]?\d)(\.\d+)?""")
    private val percentage = Regex("""(\d{1,3})%""")

    fun getOffsetType(offset: String): OffsetType = when {
        duration.matches(offset.trim()) -> OffsetType.DURATION
        percentage.matches(offset.trim()) -> OffsetType.PERCENTAGE
        else -> OffsetType.UNKNOWN
    }

    // Whole seconds, -1 when the text is no time
    fun parseDuration(offset: String): Int {
        val (h, m, s) = duration.matchEntire(offset.trim())?.destructured ?: return -1
        return h.toInt() * 3600 + m.toInt() * 60 + s.toInt()
    }

    // 0 to 100, -1 when the text is no percentage
    fun parsePercentage(offset: String): Int =
        percentage.matchEntire(offset.trim())?.groupValues?.get(1)?.toInt()?.takeIf { it <= 100 } ?: -1
}
