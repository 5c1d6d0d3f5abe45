// Stand-ins for the display SDK's missing web-ad interfaces: the presenter that loads an ad page and runs script in it
// (AdWebViewPresenter), the web view host under it (WebViewWrapper), and the native side of the MRAID bridge
// (MraidBridge).
package app.mraid2

import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebViewClient
import lifecycle.EventTracker
import sdk.display.MraidEnvironment
import viewability.ViewabilityStatus

interface AdPresenter {
    val webView: View
    val baseUrl: String
    suspend fun loadHtml(url: String, html: String)
    suspend fun loadUrl(url: String)
    suspend fun evaluateJavascript(script: String): String
    fun onDestroy()
}

interface WebViewHost {
    val webView: View
    fun setWebViewClient(webViewClient: WebViewClient)
    fun loadDataWithBaseURL(baseUrl: String?, htmlMarkup: String, mimeType: String?, encoding: String?, historyUrl: String?)
    fun loadUrl(url: String)
    fun evaluateJavascript(script: String, callback: ValueCallback<String>)
    fun onDestroy()
}

interface MraidMessenger {
    fun notifyViewabilityChanged(viewabilityStatus: ViewabilityStatus)
    fun notifyReady()
    fun setScreenSize(width: Int, height: Int)
    fun notifyClose()
    fun setMaxSize(width: Int, height: Int)
    fun setCurrentAppOrientation(orientation: MraidEnvironment.Orientation, reflectToDevice: Boolean)
    fun handleMraidUrl(url: String): Boolean
    fun setDefaultPosition(x: Int, y: Int, width: Int, height: Int)
    fun setEnv(version: String, appId: String, ifa: String, isLmt: Boolean, coppa: Boolean)
    fun setCurrentPosition(x: Int, y: Int, width: Int, height: Int)
    fun setPlacementType(placementType: MraidEnvironment.PlacementType)
    fun onAdLifecycleConfigured(adLifecycleController: EventTracker)
}
