/*
 * Hosts an MRAID-style ad creative in a WebView and pushes native state into the page as
 * JavaScript: events, state, viewability, default position and size changes. Every script goes
 * through runJs, which posts a javascript: URL load to the view's message queue. Visibility drives
 * a background AdContent thread: becoming visible starts a new one, while hiding or detaching asks
 * the current one to stop and drops it. Exposure percentages reach listeners only when they
 * change, and the animating flag holds back size reports until an animation ends.
 */
package ads.visx

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import app.ad.manager.VisxAdController
import app.exposure.AdContent
import app.layout.LayoutUtils
import app.logging.LogConfig
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import app.visibility.ExposureChangeObservable
import app.visibility.ExposureListener
import app.quanorel.bridge.JavaScriptBridge
import fa.a_2
import org.json.JSONObject
import java.lang.ref.WeakReference
import ui.dialog.AdState

class AdWebView(context: Context, bridge: JavaScriptBridge?, visxAdSDKManager: VisxAdController) : WebView(context) {
    /**
     * Held weakly so this view does not keep the controller reachable; each new AdContent thread
     * receives this same reference.
     */
    internal val managerRef: WeakReference<VisxAdController>

    private val density: Float

    init {
        this.isVerticalScrollBarEnabled = false
        this.isHorizontalScrollBarEnabled = false
        val webSettings = settings
        webSettings.javaScriptEnabled = true
        webSettings.mediaPlaybackRequiresUserGesture = false
        managerRef = WeakReference(visxAdSDKManager)
        // The page reaches native code through the object registered as mraid_bridge; without a
        // bridge the view still loads, but a warning goes to remote logging.
        if (bridge != null) addJavascriptInterface(bridge, "mraid_bridge") else Logger2.logEntry(
            LogTarget.REMOTE_LOGGING,
            "VisxAdView",
            LogConfig.WEB_VIEW_JS_BRIDGE_NOT_FOUND.message(),
            LogLevel.WARNING,
            "constructor",
            visxAdSDKManager
        )
        //Initially the view should be hidden.
        visibility = INVISIBLE
        this.setBackgroundColor(Color.TRANSPARENT)
        // Cached once so size events can turn pixels into dips by dividing by it.
        density = context.resources.displayMetrics.density
    }

    /**
     * Volatile so a write is visible to any thread that reads it.
     */
    @Volatile
    var animating: Boolean = false

    fun fireErrorEvent(message: String, action: String) {
        val errorData = HashMap<String?, String?>()
        errorData["message"] = message
        errorData["action"] = action
        fireEvent("error", errorData)
    }

    /**
     * Serialises the map with JSONObject, so fireErrorEvent("bad", "resize") runs
     * mraid.fireEvent('error', {"message":"bad","action":"resize"}), with key order not fixed.
     */
    fun fireEvent(event: String?, eventData: HashMap<String?, String?>) {
        val jsonEventData: String = JSONObject(eventData).toString()
        runJs("mraid.fireEvent('" + event + "', " + jsonEventData + ");")
    }

    fun fireWarningEvent(message: String, action: String) {
        val errorData = HashMap<String?, String?>()
        errorData["message"] = message
        errorData["action"] = action
        fireEvent("warning", errorData)
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)
    }


    private val exposureObservable: ExposureChangeObservable =
        ExposureChangeObservable()

    var exposureThread: AdContent? = null

    /**
     * Posting defers the load to the view's message queue, so callers on any thread get the script
     * run on the UI thread, in the order posted.
     */
    fun runJs(jsCode: String) {
        post { runJavascript(this, jsCode) }
    }

    /**
     * Reading this property only asks the page to compute its absolute screen size and yields no
     * value.
     */
    val absoluteScreenSize: Unit
        get() {
            runJs("mraid.getAbsoluteScreenSize()")
        }

    /**
     * Returns the live tracker's raw percentage, or 0.0 when there is no exposure thread or it has
     * no tracker.
     */
    val exposureChange: Double
        get() {
            if (this.exposureThread != null && this.exposureThread!!.exposureTracker != null) {
                return this.exposureThread!!.exposureTracker!!.rawPercentage
            }
            return 0.0
        }

    val exposureChangeObservable: ExposureChangeObservable
        get() = exposureObservable

    /**
     * Repeated values are dropped, so the sequence 0.5, 0.5, 0.7 calls onScrollProgress on each
     * listener twice.
     */
    fun setExposedPercentage(percentage: Double) {
        if (percentage == exposureObservable.exposedPercentage) {
            return
        }
        exposureObservable.exposedPercentage = percentage
        val listeners: MutableList<ExposureListener> = exposureObservable.listeners
        for (listener in listeners) {
            listener.onScrollProgress(percentage)
        }
    }

    fun setFocusedElementType(focus: String) {
        if (focus.contains("input")) {
            return
        }
        if (focus.contains("select")) {
            return
        }
    }

    /**
     * Waits for a layout pass in which the view has a nonzero size, reports its offset and size
     * once, then unregisters; zero-size passes leave the listener in place.
     */
    fun setDefaultPosition(rootViewRect: Rect) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val location = IntArray(2)
                this@AdWebView.getLocationOnScreen(location)

                if (width != 0 && height != 0) {
                    // Offsets are relative to rootViewRect: a screen x of 300 with left 100 gives
                    // 200 px, which LayoutUtils.pixelsToDips then converts.
                    val position: String =
                        "{ " +
                                "\"x\" : " + LayoutUtils.pixelsToDips(location[0] - rootViewRect.left, context) + " , " +
                                "\"y\" : " + LayoutUtils.pixelsToDips(location[1] - rootViewRect.top, context) + " , " +
                                "\"width\" : " + LayoutUtils.pixelsToDips(width, context) + " , " +
                                "\"height\" : " + LayoutUtils.pixelsToDips(height, context) + " }"

                    val setDefPositionJS = "non_mraid.setDefaultPosition('$position');"
                    runJs(setDefPositionJS)
                    // Removing here makes the report one-shot, so later layouts do not resend the
                    // default position.
                    this@AdWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                }
            }
        })
    }

    fun setViewable(viewable: Boolean) {
        // The typeof guard turns the call into a no-op in pages that have not defined non_mraid.
        val toSet = "if(typeof non_mraid !== 'undefined') \tnon_mraid.setViewable($viewable);"
        runJs(toSet)
    }

    override fun onDetachedFromWindow() {
        // The stop flag plus interrupt ends the exposure thread when the view leaves the window;
        // clearing the field lets the next change to VISIBLE start a fresh one.
        if ((exposureThread != null) && exposureThread!!.isAlive) {
            this.exposureThread?.stopRequested = true
            this.exposureThread?.interrupt()
            this.exposureThread = null
        }
        super.onDetachedFromWindow()
    }

    override fun onAnimationStart() {
        super.onAnimationStart()
        animating = true
    }

    /**
     * Sends one sizeChange with the final size, covering the reports onSizeChanged held back while
     * animating; 720 px at density 2.0 reports 360.0.
     */
    override fun onAnimationEnd() {
        super.onAnimationEnd()
        animating = false
        val w = width
        val h = height
        runJs(
            "mraid.fireEvent('sizeChange', {'width':" + a_2.d(
                w / density
            ) + ", 'height':" + a_2.d(h / density) + "});"
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // An old width or height of 0 means the first layout, which sends no sizeChange; during an
        // animation the report waits for onAnimationEnd.
        if (oldw != 0 && oldh != 0 && !animating) runJs("mraid.fireEvent('sizeChange', {'width':" + a_2.d(
            w / density
        ) + ", 'height':" + a_2.d(h / density) + "});")
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // The old thread is asked to stop through its flag alone before any replacement starts.
        if ((exposureThread != null) && (exposureThread!!.isAlive)) {
            this.exposureThread?.stopRequested = true
            exposureThread = null
        }

        // Each change to VISIBLE creates and starts a new AdContent; any other visibility tells
        // the page it is not viewable.
        if (visibility == VISIBLE) {
            this.exposureThread = AdContent(this, this.managerRef)
            this.exposureThread?.start()
        } else {
            setViewable(false)
        }
    }

    fun setState(state: AdState) {
        // The AdState's string form is placed inside single quotes as the script argument.
        runJs("mraid.setState('" + state + "');")
    }

    companion object {
        const val NONE: Int = 0

        /**
         * Loading a javascript: URL runs the code in the current page instead of navigating.
         */
        private fun runJavascript(webView: AdWebView, js: String) {
            webView.loadUrl("javascript:$js")
        }
    }
}
