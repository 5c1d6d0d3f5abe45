// Stand-in for the display SDK's missing viewability tracker of a video: the URL to call once the ad has shown the
// given share of its area for the given time.
package viewability

data class ViewabilityEvent(val name: String, val url: String, val consumable: Boolean, val durationMs: Int, val areaRatio: Double)
