// Stand-in for the RTB SDK's ad size (adsize.AdSize), which is not in this build: the screen size in pixels that a
// rewarded video is cached for.
package adsize

class AdSize(val width: Int, val height: Int)
