// Stand-in for the web-ad SDK's last known location (com.zendelia.visx): none is known until one is set.
package util

object LocationData {
    var available = false
    var latitude = -999.9
    var longitude = -999.9
    var type = 0
    var accuracy = 0f
    var lastFix = 0L
}
