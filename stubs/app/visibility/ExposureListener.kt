// Stand-in for the web-ad SDK's exposure listener (com.zendelia.visx): told the ad's visible percentage.
package app.visibility

interface ExposureListener {
    fun onScrollProgress(progress: Double)
}
