// Stand-in for the RTB SDK's MRAID controller (app.mraid.AdController) and its helpers, which are not in this build:
// the MRAID state of an ad's web views (MraidWebView: the primary one, and the one shown now), which the web views
// drive on their layout and visibility changes and which it tells the creative's mraid bridge through JavaScript
// (state change, default position, viewable change). It becomes ready when the creative's page has loaded.
package app.mraid

import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebView
import app.mraid.log.MraidLogger

class AdController(val context: Context) {
    /** The creative's page has loaded, with its mraid bridge. */
    var isMraidReady = false
    val displayMetrics = DisplayMetrics().apply { setTo(context.resources.displayMetrics) }
    var primaryWebView: MraidWebView? = null
    var currentWebView: MraidWebView? = null
    /** 0 loading, 1 default, 2 expanded, 3 resized, 4 hidden: the index in STATES. */
    var state = 0
    private var initialized = false
    val isInitialized get() = initialized
    var lastRect = Rect()
    val defaultRect = Rect()
    /** A layout is awaited to send the state and the ready event. */
    var pendingLayout = false
    var isPendingReady = false
    var isStateSent = false
    val needsSecondary get() = currentWebView != primaryWebView
    var layoutProgress = 0
        private set

    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    /** The page has loaded: the next layout sends the state and the ready event. */
    fun onPageLoaded() {
        isMraidReady = true
        pendingLayout = true
        isStateSent = false
        currentWebView?.requestLayout()
    }

    /** The default position is where the current web view lies on the screen, in dp. */
    fun prepareLayout() {
        val view = currentWebView ?: return
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val density = displayMetrics.density
        defaultRect.set((at[0] / density).toInt(), (at[1] / density).toInt(),
            ((at[0] + view.width) / density).toInt(), ((at[1] + view.height) / density).toInt())
    }

    /** Once ready, a loading ad is in its default state. */
    fun applyPendingState() {
        if (isMraidReady && state == 0) {
            state = 1
            isStateSent = false
        }
    }

    fun applyDefaultRect() {
        WebViewUtils.evaluateJs(currentWebView, "mraid.setDefaultPosition(${lastRect.left},${lastRect.top},${lastRect.width()},${lastRect.height()});")
    }

    fun fireStateChangeEvent() {
        isStateSent = true
        WebViewUtils.evaluateJs(currentWebView, "mraid.fireStateChangeEvent('${STATES[state]}');")
    }

    /** A second web view shows now: its page gets the state too. */
    fun applyQueuedState() = fireStateChangeEvent()

    fun setLayoutProgress(progress: Int) {
        layoutProgress = progress
        MraidLogger.d("t", "layout progress $progress")
    }

    companion object {
        val STATES = arrayOf("loading", "default", "expanded", "resized", "hidden")

        fun applyVisibility(controller: AdController, visibility: Int) {
            WebViewUtils.evaluateJs(controller.currentWebView, "mraid.fireViewableChangeEvent(${visibility == View.VISIBLE});")
        }
    }
}

object WebViewUtils {
    fun visibilityToString(visibility: Int) = when (visibility) {
        View.VISIBLE -> "VISIBLE"
        View.INVISIBLE -> "INVISIBLE"
        View.GONE -> "GONE"
        else -> visibility.toString()
    }

    fun evaluateJs(webView: WebView?, js: String) {
        webView?.evaluateJavascript(js, null)
    }
}
