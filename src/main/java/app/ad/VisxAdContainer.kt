/*
 * Hosts ad content in a RelativeLayout that is transparent unless it already has a background, and
 * forwards view events to a ContainerCallback. Configuration changes become orientation strings, a
 * shrink to 0x0 signals a close, and the first growth from 0x0 reports the content size once. The
 * notify methods let other code trigger the interstitial-consumed, close-expanded and destroy
 * callbacks. setCallback must run before any of these events, because callback is lateinit and
 * reading it while unset throws.
 */
package app.ad

import android.content.res.Configuration
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import ads.visx.AdWebView
import app.ad.manager.VisxAdController
import app.scroll.UnderstitialHandler

class VisxAdContainer(manager: VisxAdController) : RelativeLayout(manager.context) {

    internal lateinit var callback: ContainerCallback
    var modalViewCallback: ModalViewCallback? = null
    var understitialHandler: UnderstitialHandler? = null
    /**
     * Set on the first change from 0x0 to a non-zero size and never reset, so onContentSizeReady
     * fires at most once per container.
     */
    private var sizeReported = false

    init {
        initBackground()
    }

    fun initBackground() {
        // Keeps any background already set; only a missing one becomes transparent.
        if (background == null) {
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    fun addContent(content: View?) {
        if (content != null) {
            // An AdWebView replaces all current children, any other view is appended, and null is
            // ignored.
            if (content is AdWebView) {
                removeAllViews()
                addView(content)
            } else {
                addView(content)
            }
        }
    }

    fun notifyInterstitialConsumed() {
        callback.onInterstitialConsumed()
    }

    fun notifyCloseExpandedAd() {
        callback.onCloseExpandedAd()
    }

    fun notifyDestroy() {
        callback.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // ORIENTATION_UNDEFINED and any other value produce no callback.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            callback.onOrientationChanged(if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait")
        }
    }

    fun setCallback(cb: ContainerCallback) {
        callback = cb
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For example, going from 320x50 to 0x0 calls onClosed, and going from 0x0 to 320x50
        // reports 320 and 50 the first time only.
        if (w == 0 && h == 0 && oldw != 0 && oldh != 0) {
            callback.onClosed()
        }
        if (oldw == 0 && oldh == 0 && w != 0 && h != 0 && !sizeReported) {
            sizeReported = true
            val cb = callback
            // Exceptions and Errors from the callback are logged and swallowed, so the size change
            // itself completes.
            try {
                cb.onContentSizeReady(w, h)
            } catch (e: RuntimeException) {
                Log.e("VISX_SDK --->", "VIS.X SDK failed : RuntimeException.", e)
            } catch (e: Exception) {
                Log.e("VISX_SDK --->", "VIS.X SDK failed : Caught Exception.", e)
            } catch (e: Error) {
                Log.e("VISX_SDK --->", "VIS.X SDK failed : Uncaught Error.", e)
            }
        }
    }

    interface ContainerCallback {
        fun onOrientationChanged(orientation: String?)
        fun onInterstitialConsumed()
        fun onContentSizeReady(width: Int, height: Int)
        fun onCloseExpandedAd()
        fun onClosed()
        fun onDestroy()
    }

    interface ModalViewCallback {
        fun onClosed()
    }
}
