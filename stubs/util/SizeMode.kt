// Stand-in for the web-ad SDK's size sources (com.zendelia.visx): where an ad's size was taken from.
package util

enum class SizeMode { PUBLISHER, CONTAINER, API_SCALED, API_RAW }
