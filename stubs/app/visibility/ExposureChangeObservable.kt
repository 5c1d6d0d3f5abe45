// Stand-in for the web-ad SDK's exposure observable (com.zendelia.visx): the last percentage and who hears of changes.
package app.visibility

class ExposureChangeObservable {
    var exposedPercentage = -1.0
    val listeners: MutableList<ExposureListener> = ArrayList()
}
