package ads.visx

import android.graphics.Bitmap
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.ad.manager.VisxAdController
import app.logging.Logger2

/**
 * Custom WebChromeClient to override the standard WebChromeClient Events and work with the VISX WebView
 *
 * @param visxAdManager The VisxAdController
 */
class VisxChromeClient(visxAdManager: VisxAdController) : WebChromeClient() {

    /**
     * method to override default behavior - returning an instance of an empty Bitmap
     */
    override fun getDefaultVideoPoster(): Bitmap {
        // A newly created bitmap is blank, so a video without a poster shows this 10x10 image
        // instead of the WebView default poster.
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
    }

    /**
     * logs when a WebView window is closing
     */
    override fun onCloseWindow(window: WebView) {
        Logger2.info("CustomWebChromeClient onCloseWindow(): WebView ${window.title}")
        super.onCloseWindow(window)
    }

    /**
     * logs JS console messages and marks them as handled
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Logger2.info("CustomWebChromeClient onConsoleMessage(): ${consoleMessage.message()}")
        // Returning true marks the message as handled, so WebView does not log it again on its
        // own.
        return true
    }

    /**
     * logs requests to create a new window
     */
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        Logger2.info("CustomWebChromeClient onCreateWindow(): isDialog: $isDialog isUserGesture: $isUserGesture Message: $resultMsg")
        // The default implementation declines the new window, so the request is only logged.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    /**
     * logs the JS alert before the default handling
     */
    override fun onJsAlert(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        Logger2.info("CustomWebChromeClient onJsAlert(): Url: $url message: $message JsResult: $result")
        // The default handling leaves it to WebView to show its own alert dialog.
        return super.onJsAlert(view, url, message, result)
    }

    /**
     * logs the JS confirm dialog before the default handling
     */
    override fun onJsConfirm(
        view: android.webkit.WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        Logger2.info("CustomWebChromeClient onJsConfirm(): Url $url Message $message JSResult: $result")
        return super.onJsConfirm(view, url, message, result)
    }

    /**
     * logs the loading progress of the Visx web asset
     */
    override fun onProgressChanged(view: WebView, newProgress: Int) {

        Logger2.info("CustomWebChromeClient onProgressChanged(): WebView ${view.url}")
        super.onProgressChanged(view, newProgress)
    }

    /**
     * logs that the current WebView requested focus
     */
    override fun onRequestFocus(view: WebView) {

        Logger2.info("CustomWebChromeClient onRequestFocus(): WebView ${view.originalUrl}")
        super.onRequestFocus(view)
    }

    /**
     * logs the request to show a custom view before the default handling
     */
    override fun onShowCustomView(
        view: View,
        callback: CustomViewCallback
    ) {
        // Logs through android.util.Log with its own tag, unlike the other callbacks, which go
        // through Logger2.
        Log.i("VISX_SDK --->", "CustomWebChromeClient onShowCustomView()")
        super.onShowCustomView(view, callback)
    }
}
