// Stand-in for the RTB SDK's MRAID views (app.mraid), which are not in this build: a WebView that shows an MRAID
// creative's HTML with a small window.mraid bridge. The creative's calls come back as mraid:// navigations (open,
// close, useCustomClose); a link the user taps is a click and goes to the MraidSettings' openUrl. InlineMraidView is
// the banner's form, FullscreenMraidView the full screen ad's, with the native close button that the host registers.
package app.mraid

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import com.melnoto.sdk.internal.adformats.fullscreen.RTBFullscreenActivity
import org.json.JSONArray

/** Load events of an MRAID view. */
interface LifecycleListener {
    fun onLoadStarted()
    fun onLoadFinished()
    fun onRenderError()
}

/** Where an MRAID view hands the URLs its creative opens. */
interface MraidSettings {
    fun openUrl(url: String)
}

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
abstract class MraidHtmlView(
    context: Context,
    private val placementType: String,
    supportedNativeFeatures: List<String>,
    private val listener: LifecycleListener,
    private val mraidSettings: MraidSettings,
) : WebView(context) {

    private val bridge = "<script>window.mraid={state:'default',listeners:{},features:" +
        JSONArray(supportedNativeFeatures) + "," +
        "getVersion:function(){return '2.0'},getState:function(){return this.state}," +
        "getPlacementType:function(){return '" + placementType + "'},isViewable:function(){return true}," +
        "supports:function(f){return this.features.indexOf(f)>=0}," +
        "addEventListener:function(e,f){(this.listeners[e]=this.listeners[e]||[]).push(f)}," +
        "removeEventListener:function(e,f){var l=this.listeners[e]||[];if(l.indexOf(f)>=0)l.splice(l.indexOf(f),1)}," +
        "open:function(u){location.href='mraid://open?url='+encodeURIComponent(u)}," +
        "close:function(){location.href='mraid://close'}," +
        "useCustomClose:function(b){location.href='mraid://useCustomClose?shouldUseCustomClose='+b}};" +
        "window.addEventListener('load',function(){(mraid.listeners.ready||[]).forEach(function(f){f()})});" +
        "</script>"

    init {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            @Deprecated("Called by the default of the request form on newer platforms")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                when {
                    uri.scheme != "mraid" -> mraidSettings.openUrl(url)
                    uri.host == "open" -> uri.getQueryParameter("url")?.let { mraidSettings.openUrl(it) }
                    uri.host == "close" -> onClose()
                    uri.host == "useCustomClose" -> onUseCustomClose(uri.getQueryParameter("shouldUseCustomClose") == "true")
                }
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                listener.onLoadFinished()
            }

            @Deprecated("Called by the default of the request form on newer platforms")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                listener.onRenderError()
            }
        }
    }

    protected fun show(baseUrl: String?, html: String) {
        listener.onLoadStarted()
        loadDataWithBaseURL(baseUrl, bridge + html, "text/html", "UTF-8", null)
    }

    protected open fun onClose() {}

    protected open fun onUseCustomClose(useCustomClose: Boolean) {}
}

class InlineMraidView(
    context: Context,
    baseUrl: String?,
    html: String,
    quietMode: Boolean,
    supportedNativeFeatures: List<String>,
    listener: LifecycleListener,
    eventListener: MraidSettings,
) : MraidHtmlView(context, "inline", supportedNativeFeatures, listener, eventListener) {
    init {
        show(baseUrl, html)
    }
}

class FullscreenMraidView(
    private val activity: RTBFullscreenActivity,
    html: String,
    supportedNativeFeatures: List<String>,
    clickListener: MraidSettings,
    eventListener: LifecycleListener,
) : MraidHtmlView(activity, "interstitial", supportedNativeFeatures, eventListener, clickListener) {
    private var useCustomClose = false
    private var closeButton: Button? = null

    init {
        show(null, html)
    }

    /** True once the creative has said that it draws its own close button. */
    fun getUseCustomClose(): Boolean = useCustomClose

    /** The native close button: with a custom close it stays where it is, tappable but unseen. */
    fun registerCloseButton(button: Button) {
        closeButton = button
        button.alpha = if (useCustomClose) 0f else 1f
    }

    override fun onUseCustomClose(useCustomClose: Boolean) {
        this.useCustomClose = useCustomClose
        closeButton?.alpha = if (useCustomClose) 0f else 1f
    }

    override fun onClose() {
        activity.finishAd()
    }

    fun cleanUp() {
        closeButton = null
        stopLoading()
        visibility = View.GONE
        destroy()
    }
}
