// Stand-in for the web-ad SDK's placement types (com.zendelia.visx).
package placement

enum class PlacementType { INLINE, INTERSTITIAL }
