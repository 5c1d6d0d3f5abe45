/*
 * Loads ad markup or a URL into a WebView and suspends the caller until that page either finishes
 * or fails. The WebViewClient installed in init reports outcomes through the shared `errors`
 * channel: null when a page finishes, an Exception when the load of `pendingUrl` fails. `loadHtml`
 * and `loadUrl` replace that channel and `pendingUrl` on the main thread, wait for one value, then
 * close the channel. Because both fields are shared, loads must not overlap. `evaluateJavascript`
 * turns the WebView's callback into a suspending result through its own channel.
 */
package app.mraid2

import android.content.Context
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdWebViewPresenter(
    context: Context,
    val urlHandler: ((url: String) -> Boolean?)? = null,
    private val webViewWrapper: WebViewHost = WebViewWrapper(context),
) :
    AdPresenter {
    /**
     * The native source view that provides a host for the WebView.
     * */
    override val webView: View = webViewWrapper.webView
    override val baseUrl: String = "https://mobile.banner-host.example/"

    /**
     * URL of the most recent load; error callbacks for any other request URL are ignored.
     */
    private var pendingUrl: String? = null

    /**
     * An async channel to receive errors as they occur in the WebView during ad load.
     * */
    private var errors = Channel<Exception?>()

    init {
        webViewWrapper.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // With Unconfined, `send` starts on the callback thread. On a rendezvous channel
                // it suspends until `loadHtml` or `loadUrl` receives, and it throws if that
                // channel is already closed.
                CoroutineScope(Dispatchers.Unconfined).launch {
                    // we tolerate errors here because the channel may be closed already.
                    // report success
                    try {
                        errors.send(null)
                    } catch (_: Exception) {
                    }
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                pendingUrl?.let {
                    if (pendingUrl == request?.url.toString()) {
                        reportError(
                            error?.description?.toString() ?: "unknown error"
                        )
                    }
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                response: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, response)
                pendingUrl?.let {
                    if (pendingUrl == request?.url.toString()) {
                        reportError(response?.reasonPhrase ?: "unknown error")
                    }
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                if (request == null) return false
                // let the client's url handler decide; without an answer the WebView loads the url itself.
                return urlHandler?.invoke(request.url.toString())?.let {
                    return it
                } ?: false
            }
        })
    }

    /**
     * Sends the description as an Exception without blocking the WebView callback. If the load
     * already got its one value and closed the channel, `send` throws and the error is discarded.
     */
    private fun reportError(errorDesc: String) {
        CoroutineScope(Dispatchers.Unconfined).launch {
            try {
                errors.send(Exception(errorDesc))
            } catch (_: Exception) {
            }
        }
    }

    override suspend fun loadHtml(url: String, html: String) {
        withContext(Dispatchers.Main) {
            // A fresh channel per load, so this load never shares a channel already closed by an
            // earlier one. This runs on Main because WebView calls belong on the UI thread.
            errors = Channel()
            pendingUrl = url
            webViewWrapper.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null)
        }
        try {
            // The first value decides the outcome: null returns normally, and an Exception is
            // rethrown to the caller.
            errors.receive()?.let {
                throw it
            }
        } finally {
            // Closing makes any later `onPageFinished` or error `send` for this load throw, which
            // the senders catch.
            errors.close()
        }
    }

    override suspend fun loadUrl(url: String) {
        withContext(Dispatchers.Main) {
            errors = Channel()
            pendingUrl = url
            webViewWrapper.loadUrl(url)
        }
        try {
            errors.receive()?.let {
                throw it
            }
        } finally {
            errors.close()
        }
    }

    override suspend fun evaluateJavascript(script: String): String {
        // Carries the script result from the WebView callback back to this suspended call.
        val result = Channel<String>()
        CoroutineScope(Dispatchers.Main).launch {
            webViewWrapper.evaluateJavascript(script) { receivedValue ->
                CoroutineScope(Dispatchers.Default).launch {
                    result.send(checkNotNull(receivedValue))
                }
            }
        }
        // Suspends until the callback delivers the script's value as the string WebView produces.
        return result.receive()
    }

    override fun onDestroy() {
        webViewWrapper.onDestroy()
    }
}
