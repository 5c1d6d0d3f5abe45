/*
 * A WebView that keeps an AdController informed of configuration, visibility and layout events. It
 * acts on configuration and visibility changes only once the controller reports isMraidReady. On a
 * configuration change it refreshes the controller's displayMetrics, and on visibility changes it
 * hands the view's own visibility to AdController.applyVisibility. onLayout advances the
 * controller's startup sequence: only the controller's current web view continues. The first
 * layout marks the controller initialized, and a pending layout fires the state change and the
 * JavaScript ready event and then sets progress to 100.
 */
package app.mraid

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.View
import android.view.WindowManager
import app.mraid.log.MraidLogger
import app.webview.BaseWebView

open class MraidWebView(controller: AdController, context: Context) :
    BaseWebView(context) {

    val TAG: String = "MRAIDView-WebView"
    val controller: AdController = controller

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val ctrl = controller
        MraidLogger.d(TAG, "onConfigurationChanged ${if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) "portrait" else "landscape"}")
        if (ctrl.isMraidReady) {
            // On API 30 and above the metrics come from the context's display; older versions use
            // the deprecated WindowManager default display.
            if (Build.VERSION.SDK_INT >= 30) {
                val display = ctrl.context.display
                display.getMetrics(ctrl.displayMetrics)
            } else {
                @Suppress("DEPRECATION")
                val wm = ctrl.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                @Suppress("DEPRECATION")
                val display = wm.defaultDisplay
                @Suppress("DEPRECATION")
                display?.getMetrics(ctrl.displayMetrics)
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        MraidLogger.d(TAG, "onVisibilityChanged ${WebViewUtils.visibilityToString(visibility)}")
        val state = controller.isMraidReady
        if (state) AdController.applyVisibility(controller, visibility)
    }

    override fun onWindowVisibilityChanged(windowVisibility: Int) {
        super.onWindowVisibilityChanged(windowVisibility)
        // Passes the view's own visibility, not the window visibility just received.
        val actualVisibility = visibility
        MraidLogger.d(TAG, "onWindowVisibilityChanged ${WebViewUtils.visibilityToString(windowVisibility)} (actual ${WebViewUtils.visibilityToString(actualVisibility)})")
        val state = controller.isMraidReady
        if (state) AdController.applyVisibility(controller, actualVisibility)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val ctrl = controller
        val isCurrent = this == ctrl.currentWebView
        // The controller may hold two web views; the log tags this one "1" when it is
        // primaryWebView and "2" otherwise.
        val message = "onLayoutWebView ${if (this == ctrl.primaryWebView) "1" else "2"} $isCurrent (${ctrl.state}) $changed $left $top $right $bottom"
        // warning-level log
        if (MraidLogger.logLevel.priority <= 4) {
            Log.w("Gravite-MRAID", "[t] $message")
        }
        // Layouts of any web view other than currentWebView change no controller state.
        if (!isCurrent) {
            MraidLogger.d("t", "onLayoutWebView ignored, not current")
            return
        }
        // While the state is 0 or 1, every layout re-runs prepareLayout and applies any pending
        // state.
        if (ctrl.state == 0 || ctrl.state == 1) {
            ctrl.prepareLayout()
            ctrl.applyPendingState()
        }
        if (!ctrl.isInitialized) {
            ctrl.setInitialized(true)
            if (ctrl.isMraidReady && ctrl.lastRect != ctrl.defaultRect) {
                // lastRect becomes a copy of defaultRect, so later changes to lastRect leave
                // defaultRect untouched.
                ctrl.lastRect = Rect(ctrl.defaultRect)
                ctrl.applyDefaultRect()
            }
        }
        if (ctrl.pendingLayout) {
            // Cleared first, so the ready sequence below runs once per pending layout.
            ctrl.pendingLayout = false
            if (ctrl.isMraidReady) ctrl.isPendingReady = true
            // The state change event is fired here only if one has not been sent yet.
            if (!ctrl.isStateSent) {
                MraidLogger.d("t", "calling fireStateChangeEvent 1")
                ctrl.fireStateChangeEvent()
            }
            if (ctrl.isMraidReady) {
                MraidLogger.d("t", "fireReadyEvent")
                WebViewUtils.evaluateJs(ctrl.currentWebView, "mraid.fireReadyEvent();")
                if (ctrl.needsSecondary) ctrl.applyQueuedState()
            }
            ctrl.setLayoutProgress(100)
        }
    }
}
