// Stand-in for the web-ad SDK's shared colour setting (com.zendelia.visx).
package util

object ColorSettings {
    @JvmField
    var DEFAULT_COLOR = -1
}
