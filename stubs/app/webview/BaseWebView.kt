// Stand-in for the RTB SDK's base WebView (app.webview.BaseWebView), which is not in this build: a WebView with
// JavaScript on, as the SDK's MRAID views need.
package app.webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
open class BaseWebView(context: Context) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
    }
}
