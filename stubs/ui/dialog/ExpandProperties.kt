// Stand-in for the web-ad SDK's MRAID expand properties (com.zendelia.visx).
package ui.dialog

class ExpandProperties(val width: Int, val height: Int, val useCustomClose: Boolean)
