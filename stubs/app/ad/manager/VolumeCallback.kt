// Stand-in for the web-ad SDK's volume callback (com.zendelia.visx): tells the ad's page the new volume.
package app.ad.manager

import media.VolumeHelperUtils

class VolumeCallback(private val manager: VisxAdController) {
    fun onVolumeChanged() {
        val webView = manager.webView ?: return
        webView.runJs("mraid.audioVolumeChange(${VolumeHelperUtils.describeVolume(manager.context, manager)});")
    }
}
