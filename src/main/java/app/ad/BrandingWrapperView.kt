/*
 * Stacks an optional advertising label above and optional brand markup below inside a vertical
 * LinearLayout, each shown in its own lazily created WebView. setAdvertisingLabel and
 * setBrandMarkup each take an HTML string. Non-empty text is UTF-8 and base64 encoded, loaded into
 * the WebView from a posted runnable, and a global-layout listener is attached. An empty string or
 * the literal "undefined" detaches that WebView, zeroes its height and reports a new ad size to
 * manager.actionTracker. The two height fields are shared between the calls, since clearing one
 * strip reports the ad height plus the other strip's height.
 */
package app.ad

import android.graphics.Color
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.ad.manager.VisxAdController
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2

class BrandingWrapperView(private val manager: VisxAdController) : LinearLayout(manager.context) {

    /**
     * Pixel heights of the label and markup strips. Each is zeroed when its own strip is cleared
     * and is added to manager.heightPx when the other strip is cleared.
     */
    internal var advertisingLabelHeight: Int = 0
    internal var brandMarkupHeight: Int = 0
    /**
     * Cached WebViews, null until first requested. The getters below create them on demand and
     * reuse them afterwards.
     */
    internal var advertisingLabelWebView: WebView? = null
    internal var brandMarkupWebView: WebView? = null

    init {
        setOrientation(VERTICAL)
        // RelativeLayout params, so they fit a RelativeLayout parent. The width fills the parent
        // and the height wraps the vertically stacked children.
        setLayoutParams(RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Returns the label WebView, creating it if needed, and reattaches it as the first child so it
     * sits on top. Removing it first avoids adding a view that already has this parent, and the
     * removal does nothing when the view is not yet attached.
     */
    private fun getAdvertisingLabelWebView(): WebView {
        if (advertisingLabelWebView == null) {
            advertisingLabelWebView = getWebView()
        }
        val advertisingLabelWebView = advertisingLabelWebView!!
        removeView(advertisingLabelWebView)
        addView(advertisingLabelWebView, 0)
        return advertisingLabelWebView
    }

    /**
     * Works like the label getter but reattaches at the end, so the markup sits below every other
     * child present at the time of the call.
     */
    private fun getBrandMarkupWebView(): WebView {
        if (brandMarkupWebView == null) {
            brandMarkupWebView = getWebView()
        }
        val brandMarkupWebView = brandMarkupWebView!!
        removeView(brandMarkupWebView)
        addView(brandMarkupWebView, getChildCount())
        return brandMarkupWebView
    }

    private fun getWebView(): WebView {
        val webView = WebView(getContext())
        // The WebView fills the wrapper's width and takes its height from its content.
        webView.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return webView
    }

    private fun setBackgroundTransparent(webView: WebView?) {
        webView?.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Shows the given HTML in the label WebView, or clears the label when the string is empty or
     * "undefined". The WebView is fetched, and attached at index 0, before the string is checked,
     * so the clearing path first attaches it and then removes it.
     */
    fun setAdvertisingLabel(advertisingLabel: String) {
        val advWebView = getAdvertisingLabelWebView()
        if (advertisingLabel.length <= 0 || advertisingLabel == "undefined") {
            if (advertisingLabel.length != 0 && advertisingLabel != "undefined") {
                advWebView.setVisibility(View.GONE)
                advertisingLabelWebView = null
                Logger2.logEntry(
                    LogTarget.REMOTE_LOGGING,
                    "VisxContainerWrapperView",
                    "VisxMessageAboveFailed : WebView for AdLabel not created. Reason: AdLabel string null, empty or undefined",
                    LogLevel.NOTICE,
                    "displayBrandingMarkup",
                    manager
                )
                return
            }
            if (advertisingLabelWebView != null) {
                removeView(advertisingLabelWebView)
                Logger2.logEntry(
                    LogTarget.REMOTE_LOGGING,
                    "VisxContainerWrapperView",
                    "VisxMessageAboveFailed : WebView for AdLabel removed. Reason: AdLabel string null, empty or undefined",
                    LogLevel.NOTICE,
                    "displayBrandingMarkup",
                    manager
                )
            } else {
                 Logger2.logEntry(
                    LogTarget.REMOTE_LOGGING,
                    "VisxContainerWrapperView",
                    "VisxMessageAboveFailed : WebView for AdLabel null",
                    LogLevel.NOTICE,
                    "displayBrandingMarkup",
                    manager
                )
            }
            advertisingLabelHeight = 0
            val actionTracker = manager.actionTracker
            // Reports the ad size without the label. For example, widthPx 320, heightPx 250 and
            // brandMarkupHeight 30 give onAdSizeChanged(320, 280).
            actionTracker.onAdSizeChanged(manager.widthPx, manager.heightPx + brandMarkupHeight)
            return
        } else {
            advWebView.setVisibility(View.VISIBLE)
            advWebView.setId(10001)
            var bytes = advertisingLabel.toByteArray(Charsets.UTF_8)
            // Passing base64 data with the "base64" encoding to loadData keeps characters such as
            // # and % in the markup from being read as URL syntax.
            var base64 = Base64.encodeToString(bytes, Base64.NO_PADDING)
            // Loading is posted to the view's message queue, so it runs on the UI thread after the
            // current call, once the WebView has been added.
            advWebView.post(Runnable { loadAdvertisingLabelHtml(advWebView, base64) })
            // A transparent background lets whatever is behind the wrapper show through the label
            // area.
            setBackgroundTransparent(advWebView)
            Logger2.logEntry(
                LogTarget.REMOTE_LOGGING,
                "VisxContainerWrapperView",
                "VisxMessageAboveSuccess",
                LogLevel.INFO,
                "displayAdvertisingLabel",
                manager
            )
            // Each call with text adds another AdvertisingLabelLayoutListener to the reused
            // WebView's observer. Nothing is added when the observer is no longer alive.
            val viewTreeObserver = advWebView.getViewTreeObserver()
            if (viewTreeObserver != null && viewTreeObserver.isAlive) {
                viewTreeObserver.addOnGlobalLayoutListener(
                    AdvertisingLabelLayoutListener(advWebView, this)
                )
            }
        }
    }

    private fun loadAdvertisingLabelHtml(webView: WebView, base64: String) {
        webView.loadData(base64, "text/html", "base64")
    }

    /**
     * Mirrors setAdvertisingLabel for the markup below. Empty or "undefined" input removes the
     * markup WebView and reports the ad height plus advertisingLabelHeight. Otherwise the HTML is
     * loaded into the WebView, which is reattached as the last child.
     */
    fun setBrandMarkup(brandMarkupHTML: String) {
        val targetWebView: WebView?
        val isEmpty = brandMarkupHTML.isEmpty()
        if (isEmpty || brandMarkupHTML == "undefined") {
            val bmw = getBrandMarkupWebView()
            if (brandMarkupHTML.isEmpty() || brandMarkupHTML == "undefined") {
                if (brandMarkupWebView != null) {
                    removeView(brandMarkupWebView)
                    Logger2.logEntry(
                        LogTarget.REMOTE_LOGGING,
                        "VisxContainerWrapperView",
                        "VisxMessageBelowFailed : WebView for Branding markup removed. Reason: BrandingMarkup string null, empty or undefined",
                        LogLevel.NOTICE,
                        "displayAdvertisingLabel",
                        manager
                    )
                } else {
                    Logger2.logEntry(
                        LogTarget.REMOTE_LOGGING,
                        "VisxContainerWrapperView",
                        "VisxMessageBelowFailed : WebView for Branding markup null",
                        LogLevel.NOTICE,
                        "displayAdvertisingLabel",
                        manager
                    )
                }
                brandMarkupHeight = 0
                val actionTracker = manager.actionTracker
                // For example, heightPx 250 with advertisingLabelHeight 20 reports a height of 270
                // at the unchanged widthPx.
                actionTracker.onAdSizeChanged(manager.widthPx, manager.heightPx + advertisingLabelHeight)
                return
            }
            bmw.setVisibility(View.GONE)
            brandMarkupWebView = null
            Logger2.logEntry(
                LogTarget.REMOTE_LOGGING,
                "VisxContainerWrapperView",
                "VisxMessageBelowFailed : WebView for Branding markup not created. Reason: BrandingMarkup string null, empty or undefined",
                LogLevel.NOTICE,
                "displayAdvertisingLabel",
                manager
            )
            return
        } else {
            targetWebView = getBrandMarkupWebView()
        }
        targetWebView.setVisibility(View.VISIBLE)
        targetWebView.setId(10002)
        val bytes = brandMarkupHTML.toByteArray(Charsets.UTF_8)
        val base64 = Base64.encodeToString(bytes, Base64.NO_PADDING)
        // Deferred like the label, so loadData runs on the UI thread after the view is reattached.
        // Base64 again keeps # and % in the markup literal.
        targetWebView.post(Runnable { loadBrandMarkupHtml(targetWebView, base64) })
        setBackgroundTransparent(targetWebView)
        Logger2.logEntry(
            LogTarget.REMOTE_LOGGING,
            "VisxContainerWrapperView",
            "VisxMessageBelowSuccess",
            LogLevel.DEBUG,
            "displayBrandingMarkup",
            manager
        )
        // As with the label, a BrandMarkupLayoutListener is added on every non-empty call, and
        // only while the observer is alive.
        val viewTreeObserver = targetWebView.getViewTreeObserver()
        if (viewTreeObserver != null && viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(
                BrandMarkupLayoutListener(targetWebView, this)
            )
        }
    }

    private fun loadBrandMarkupHtml(webView: WebView, base64: String) {
        webView.loadData(base64, "text/html", "base64")
    }
}
