/*
 * Pushes ad state from native code into the page by building `window.mraidbridge` call strings and
 * running them through the presenter, and sends `mraid:` URLs from the page back to a lifecycle
 * controller. Each setter writes its arguments directly into the script text. Scripts are
 * evaluated from coroutines on the main dispatcher. The controller is only stored once
 * onAdLifecycleConfigured is called, and before that unload, expand and close URLs are still
 * reported as handled but do nothing.
 */
package app.mraid2

import app.video.ViewTracker

import viewability.ViewabilityStatus

import lifecycle.EventTracker

import sdk.display.MraidEnvironment

import java.net.URI

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MraidBridge(private val webViewHandler: AdPresenter,private val adRenderer: ViewTracker) :
    MraidMessenger {

    /**
     * Stays null until onAdLifecycleConfigured runs, and the safe calls in handleMraidUrl drop any
     * command that arrives earlier.
     */
    private var adLifecycleController: EventTracker? = null
    
    override fun notifyViewabilityChanged(viewabilityStatus: ViewabilityStatus) {
        // A fraction is scaled to a percent, so 0.5 becomes 50.0, and a status that is not visible
        // forces 0.0 whatever its percentage.
        val exposedPixelPercent: Double = if (viewabilityStatus.isVisible) {
            viewabilityStatus.percentage * 100
        } else {
            0.0
        }

        val jsonVisibleRect: String
        if (exposedPixelPercent > 0) {
            // Density converts the rect from physical pixels to dp, so a left of 300 at density
            // 2.0 gives x:150.
            val scale = webViewHandler.webView.context.resources.displayMetrics.density
            jsonVisibleRect =
                "{x:" + (viewabilityStatus.rect.left / scale).roundToInt() +
                        ",y:" + (viewabilityStatus.rect.top / scale).roundToInt() +
                        ",width:" + (viewabilityStatus.rect.width() / scale).roundToInt() +
                        ",height:" + (viewabilityStatus.rect.height() / scale).roundToInt() +
                        "}"

        } else {
            // With no exposure, the script receives the JS literal null in place of a rect object.
            jsonVisibleRect = "null"
        }
        // The third argument is always an empty array.
        evaluateJs("window.mraidbridge.onExposureChanged($exposedPixelPercent,$jsonVisibleRect,[]);")
    }

    private fun evaluateJs(script: String) {
        // Each script gets its own coroutine on the main dispatcher, because Android WebView calls
        // must run on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            webViewHandler.evaluateJavascript(script)
        }
    }

    override fun notifyReady() {
        evaluateJs("window.mraidbridge.notifyReadyEvent();")

    }

    override fun setScreenSize(width: Int, height: Int) {
        evaluateJs("window.mraidbridge.setScreenSize($width,$height);")
    }

    override fun notifyClose() {
        evaluateJs("window.mraidbridge.notifyCloseEvent();")
    }

    override fun setMaxSize(width: Int, height: Int) {
        evaluateJs("window.mraidbridge.setMaxSize($width,$height);")
    }

    override fun setCurrentAppOrientation(orientation: MraidEnvironment.Orientation, reflectToDevice: Boolean) {
        // The orientation value is quoted as a JS string, and the boolean is written as a bare
        // true or false literal.
        evaluateJs("window.mraidbridge.setCurrentAppOrientation('${orientation.value}', $reflectToDevice);")
    }

    override fun handleMraidUrl(url: String): Boolean {

        var handled = false
        // URI throws URISyntaxException on a malformed string, and nothing here catches it, so the
        // caller receives it.
        val mraidUrl = URI(url)
        if ("mraid" == mraidUrl.scheme) {
            // Every `mraid:` URL returns true, including hosts not listed below, which are
            // ignored.
            handled = true
            when (mraidUrl.host) {
                "unload" ->
                    adLifecycleController?.unloadAd(null)

                "expand" ->
                    adLifecycleController?.let {
                        it.expandAdView(true)
                    }

                "close" ->
                    adLifecycleController?.let {
                        it.closeAdView(true)
                    }
            }
        }
        return handled
    }

    override fun setDefaultPosition(x: Int, y: Int, width: Int, height: Int) {
        evaluateJs("window.mraidbridge.setDefaultPosition($x,$y,$width,$height);")
    }

    override fun setEnv(
        version: String,
        appId: String,
        ifa: String,
        isLmt: Boolean,
        coppa: Boolean
    ) {

        // The three strings are placed inside single quotes, and the two booleans are passed as
        // literals.
        evaluateJs("window.mraidbridge.setEnv('$version','$appId','$ifa',$isLmt,$coppa);")

    }

    override fun setCurrentPosition(x: Int, y: Int, width: Int, height: Int) {
        evaluateJs("window.mraidbridge.setCurrentPosition($x,$y,$width,$height);")
    }

    override fun setPlacementType(placementType: MraidEnvironment.PlacementType) {
        evaluateJs("window.mraidbridge.setPlacementType('${placementType.value}');")
    }

    override fun onAdLifecycleConfigured(adLifecycleController: EventTracker) {
        this.adLifecycleController = adLifecycleController
    }
}
