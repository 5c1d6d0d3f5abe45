// Stand-in for the RTB SDK's MRAID views (app.mraid), which are not in this build: an MraidWebView of its AdController
// that shows an MRAID creative's HTML with a small window.mraid bridge. The creative's calls come back as mraid://
// navigations (open, close, useCustomClose); a link the user taps is a click and goes to the MraidSettings' openUrl.
// Once the page has loaded, the controller sends the creative its state and the ready event on the next layout. Each view
// sits in an AdContainer, whose forwarders tell its tracker the load events and the clicks. InlineMraidView is the
// banner's form, FullscreenMraidView the full screen ad's, with the native close button that the host registers.
package app.mraid

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import ads.bannerview.AdContainer
import ads.bannerview.ViewEventForwarder
import ads.bannerview.ViewLifecycleForwarder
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

@SuppressLint("ViewConstructor")
abstract class MraidHtmlView(
    context: Context,
    private val placementType: String,
    supportedNativeFeatures: List<String>,
    private val listener: LifecycleListener,
    private val mraidSettings: MraidSettings,
) : MraidWebView(AdController(context), context) {
    val container = AdContainer(this, placementType)
    private val containerListener = ViewLifecycleForwarder(container)
    private val containerEvents = ViewEventForwarder(container)

    private val bridge = "<script>window.mraid={state:'loading',listeners:{},features:" +
        JSONArray(supportedNativeFeatures) + "," +
        "getVersion:function(){return '2.0'},getState:function(){return this.state},viewable:false," +
        "getPlacementType:function(){return '" + placementType + "'},isViewable:function(){return this.viewable}," +
        "defaultPosition:{x:0,y:0,width:0,height:0},getDefaultPosition:function(){return this.defaultPosition}," +
        "setDefaultPosition:function(x,y,w,h){this.defaultPosition={x:x,y:y,width:w,height:h}}," +
        "fire:function(e,a){(this.listeners[e]||[]).forEach(function(f){f.apply(null,a)})}," +
        "fireReadyEvent:function(){this.fire('ready',[])}," +
        "fireStateChangeEvent:function(s){this.state=s;this.fire('stateChange',[s])}," +
        "fireViewableChangeEvent:function(v){this.viewable=v;this.fire('viewableChange',[v])}," +
        "supports:function(f){return this.features.indexOf(f)>=0}," +
        "addEventListener:function(e,f){(this.listeners[e]=this.listeners[e]||[]).push(f)}," +
        "removeEventListener:function(e,f){var l=this.listeners[e]||[];if(l.indexOf(f)>=0)l.splice(l.indexOf(f),1)}," +
        "open:function(u){location.href='mraid://open?url='+encodeURIComponent(u)}," +
        "close:function(){location.href='mraid://close'}," +
        "useCustomClose:function(b){location.href='mraid://useCustomClose?shouldUseCustomClose='+b}};" +
        "</script>"

    init {
        controller.primaryWebView = this
        controller.currentWebView = this
        webViewClient = object : WebViewClient() {
            @Deprecated("Called by the default of the request form on newer platforms")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                when {
                    uri.scheme != "mraid" -> open(url)
                    uri.host == "open" -> uri.getQueryParameter("url")?.let { open(it) }
                    uri.host == "close" -> onClose()
                    uri.host == "useCustomClose" -> onUseCustomClose(uri.getQueryParameter("shouldUseCustomClose") == "true")
                }
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                controller.onPageLoaded()
                listener.onLoadFinished()
                containerListener.onLoadFinished()
            }

            @Deprecated("Called by the default of the request form on newer platforms")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                listener.onRenderError()
                containerListener.onRenderError()
            }
        }
    }

    private fun open(url: String) {
        mraidSettings.openUrl(url)
        containerEvents.openUrl(url)
    }

    /** The container's countdowns stop with the view. */
    override fun destroy() {
        container.viewTracker?.onHidden(container.adData)
        super.destroy()
    }

    protected fun show(baseUrl: String?, html: String) {
        listener.onLoadStarted()
        containerListener.onLoadStarted()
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
