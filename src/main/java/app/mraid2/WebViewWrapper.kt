/*
 * Creates one WebView with JavaScript, DOM storage, overview mode and gesture-free media playback
 * enabled. It exposes the WebView as `webView` and forwards every WebViewHost call straight to it
 * with no extra logic.
 */
package app.mraid2

import android.content.Context
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebViewWrapper is a wrapper around the native Android View to make it easier to
 * perform actions on the WebView in the AdWebViewPresenter class.
 */
class WebViewWrapper(context: Context) : WebViewHost {
    private val wrappedWebView = WebView(context)

    override val webView: View = wrappedWebView

    init {
        // JavaScript must be on for the scripts passed to `evaluateJavascript` to run.
        wrappedWebView.settings.javaScriptEnabled = true
        wrappedWebView.settings.loadWithOverviewMode = true
        wrappedWebView.settings.domStorageEnabled = true
        // Lets ad media start without the user tapping first.
        wrappedWebView.settings.mediaPlaybackRequiresUserGesture = false
    }

    override fun setWebViewClient(webViewClient: WebViewClient) {
        wrappedWebView.webViewClient = webViewClient
    }

    override fun loadDataWithBaseURL(
        baseUrl: String?,
        htmlMarkup: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        // `baseUrl` resolves relative links in the markup. The presenter passes the page URL here
        // and a null history URL.
        wrappedWebView.loadDataWithBaseURL(baseUrl, htmlMarkup, mimeType, encoding, historyUrl)
    }

    override fun loadUrl(url: String) {
        wrappedWebView.loadUrl(url)
    }

    override fun evaluateJavascript(script: String, callback: ValueCallback<String>) {
        wrappedWebView.evaluateJavascript(script, callback)
    }

    override fun onDestroy() {
        // Releases the WebView; no other method here should be called afterwards.
        wrappedWebView.destroy()
    }
}
