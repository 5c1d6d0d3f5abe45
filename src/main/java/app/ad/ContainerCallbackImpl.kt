/*
 * Implements the container callbacks by turning container events into calls on the
 * VisxAdController it was built with. Orientation changes are passed to the ad's JavaScript and to
 * layout visibility. The reported content size is stored as manager.webViewSize before the layout
 * is resized. Closing an expanded ad or destroying an interstitial moves the web view's state to
 * DEFAULT or HIDDEN. Most methods check manager.webView for null, but onClosed requires it to be
 * set and throws otherwise.
 */
package app.ad

import android.provider.Settings
import android.util.Size
import app.ad.manager.VisxAdController
import app.layout.LayoutParamsHelper
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import ui.dialog.AdState
import util.AndroidUtils

class ContainerCallbackImpl(private val manager: VisxAdController) : VisxAdContainer.ContainerCallback {

    override fun onOrientationChanged(orientation: String?) {
        val webView = manager.webView
        if (webView != null) {
            // A null orientation is sent as "none".
            val stringValue = orientation ?: "none"
            var value = "1"
            val contentResolver = manager.context.getContentResolver()
            // accelerometer_rotation is the system auto-rotate setting. With auto-rotate on, the
            // second argument is "0", otherwise it is "1". For example, landscape with rotation
            // locked runs mraid.setCurrentAppOrientation('landscape', '1');.
            if (Settings.System.getInt(contentResolver, "accelerometer_rotation", 0) == 1) {
                value = "0"
            }
            val arguments = "'$stringValue', '$value'"
            webView.runJs("mraid.setCurrentAppOrientation($arguments);")
        }
        // This runs even when there is no web view.
        LayoutParamsHelper.updateVisibility(manager)
    }

    override fun onInterstitialConsumed() {
        Logger2.logEntry(
            LogTarget.CONSOLE_REMOTE_LOGGING, 
            "VisxAdViewContainerCallbackImpl", 
            "InterstitialAlreadyCalled", 
            LogLevel.WARNING, 
            "interstitialConsumed", 
            manager
        )
    }

    override fun onContentSizeReady(width: Int, height: Int) {
        val size = Size(width, height)
        // The size is stored on the controller before updateLayoutSize is called with that
        // controller.
        manager.webViewSize = size
        LayoutParamsHelper.updateLayoutSize(manager)
    }

    override fun onCloseExpandedAd() {
        val state = AdState.DEFAULT
        if (manager.webView != null) {
            manager.adState = state
            manager.webView?.setState(state)
        }
        // The trackers are told the app resumed only for non-interstitial ads.
        if (!manager.isInterstitial) {
            manager.actionTracker.onAdResumeApplication()
            manager.internalTracker.onAdResumeApplication()
        }
    }

    override fun onClosed() {
        val context = manager.context
        // Throws if the web view is already null.
        val webView = manager.webView!!
        AndroidUtils.hideKeyboard(context, webView)
    }

    override fun onDestroy() {
        // Only interstitials are marked HIDDEN, while manager.f() runs for every ad.
        if (manager.isInterstitial) {
            val state = AdState.HIDDEN
            if (manager.webView != null) {
                manager.adState = state
                manager.webView?.setState(state)
            }
        }
        manager.f()
    }
}
