// Stand-in for the web-ad SDK's request parameters (com.zendelia.visx): what the controller knows of the device and
// placement, as ad request parameters.
package params

import app.ad.manager.VisxAdController

class ParamBuilder {
    fun buildParams(manager: VisxAdController): Map<String, String> {
        val params = HashMap<String, String>()
        params["ifa"] = manager.getAdvertiserId()
        params["lmt"] = if (manager.limitAdTracking) "1" else "0"
        params["w"] = manager.widthPx.toString()
        params["h"] = manager.heightPx.toString()
        cachedValue = params.toString()
        return params
    }

    companion object {
        var instance: ParamBuilder? = null
        var cachedValue = ""
    }
}
