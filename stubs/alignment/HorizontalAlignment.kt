// Stand-in for the RTB SDK's icon alignments (alignment; its files also name them ads.contentinfo.* and
// iconposition.*), which are not in this build: where a VAST icon sits on the player.
package alignment

enum class HorizontalAlignment { LEFT, RIGHT }

enum class VerticalAlignment { TOP, BOTTOM }
