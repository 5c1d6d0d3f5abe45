/*
 * Shows an HTML companion ad in a WebView that slides over the anchor view, or over the whole
 * window when there is no anchor, inside a transparent layer added to the activity's decor view.
 * The first show() builds the views on the UI thread and registers a global layout listener on
 * that layer. The first layout pass measures the layer, computes where the ad should rest and
 * slides it in, or slides it out if the main ad is resized or expanded. That pass sets ready, so
 * later show() calls go straight to slideIn. The close button and hide() take the ad away again,
 * and each slide-in or close is reported to the manager's WebView as an mraid event.
 */
package app.scroll

import android.graphics.Color
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.ad.manager.VisxAdController
import app.closebutton.CloseButtonLayout
import app.density.DensityUtils
import app.layout.LayoutUtils
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import app.obstruction.AnchorObstructionListener
import com.iab.omid.library.yoc.adsession.FriendlyObstructionPurpose
import ui.dialog.AdState
import util.NumberParser

/**
 * width and height are parsed once at construction and multiplied by manager.density; html is only
 * loaded when the layout is built.
 */
class CompanionHandler(
    val manager: VisxAdController,
    val html: String,
    width: String,
    height: String
) {
    /**
     * Assigned only in createCloseButton, so hide() checks isInitialized before touching it.
     */
    lateinit var closeButton: Button
    var container: RelativeLayout? = null
    var webView: WebView? = null
    var anchorLayout: RelativeLayout? = null

    /**
     * Kept so slideIn can unregister the first-layout listener, which stops later layout passes
     * from running it again.
     */
    var observer: ViewTreeObserver? = null
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * True only until the first layout pass, so that pass slides in once; ready then tells show()
     * to skip building.
     */
    var pendingShow = true
    var ready = false

    /**
     * Set by the layout listener before any slide-in reads it, and reused by the rising-up
     * slide-out.
     */
    var targetY: Float = 0f

    var anchorHeight = 0

    /**
     * For example, height "50" at density 2.0 gives 100f; a non-numeric or non-positive size gives
     * 0.
     */
    private val scaledHeight = (parseSize(height) * (manager.density.toFloat()))
    private val scaledWidth = (parseSize(width) * (manager.density.toFloat()))

    /**
     * Cleared by the close button, but only when the manager has a WebView to notify.
     */
    internal var stickyActive = true

    init {
        initialize()
    }

    fun initialize() {}



    /**
     * Does nothing when the manager has no activity; otherwise every view is set to GONE on the UI
     * thread.
     */
    fun hide() {
        manager.activity?.runOnUiThread {
            container?.visibility = View.GONE
            webView?.visibility = View.GONE
            if (::closeButton.isInitialized) closeButton.visibility = View.GONE
            anchorLayout?.visibility = View.GONE
        }
    }

    /**
     * Before the first layout pass, show() builds the layout and the layout listener performs the
     * slide-in; afterwards it slides in directly.
     */
    fun show(animation: String, direction: String) {
        if (!ready) {
            manager.activity?.runOnUiThread {
                buildLayout(direction)
            }
        } else {
            // Being ready with no container is only logged remotely, and nothing is shown.
            if (container == null) {
                Logger2.logEntry(
                    LogTarget.REMOTE_LOGGING,
                    CompanionHandler::class.java.simpleName,
                    "BrandedTakeoverFailed : Branded takeover not initialized",
                    LogLevel.NOTICE,
                    "showBrandedTakeoverSticky",
                    manager
                )
            } else {
                manager.activity?.runOnUiThread {
                    slideIn(direction)
                }
            }
        }
    }

    //Creates close button
    fun createCloseButton() {
        // Needs webView, so it runs after buildLayout has created it.
        closeButton = CloseButtonLayout.CloseButtonFactory.createCloseButton(manager, webView)
        closeButton.setOnClickListener {
            (animateSlide("rising-up"))
            manager.webView?.let {
                it.runJs("mraid.fireEvent('visxStickyIsClosed');")
                stickyActive = false
            }

        }
    }
    // slide out processing
    fun animateSlide(transition: String) {
        // rising-up moves the container down by targetY plus its height, with a listener that
        // hides the views; the horizontal slides move it one container width, right for
        // left-to-right and left for right-to-left, with no listener. Any other value, or no
        // container, does nothing.
        container?.apply {
            when (transition) {
                "rising-up" ->
                    animate()
                        .setListener(HideViewsListener(this@CompanionHandler))
                        .translationY(targetY + height)
                        .setDuration(500L)
                "left-to-right",
                "right-to-left" ->
                    animate()
                        .translationX(
                            if (transition == "left-to-right")
                                width.toFloat()
                            else
                                -width.toFloat()
                        )
                        .setDuration(500L)
            }
        }
    }

    // Assigns html content
    private fun loadEncodedHtml() {
        // The HTML is passed as base64 with the "base64" encoding argument, so its characters are
        // not read as URL syntax by loadData; posting runs the load through the view's message
        // queue.
        val encodedHtml: String = Base64.encodeToString(html.toByteArray(), Base64.NO_PADDING)
        webView?.post {
            webView?.loadData(encodedHtml, "text/html; charset=utf-8", "base64")
        }
    }

    private fun buildLayout(direction: String) {
        if (webView == null) {
            webView = WebView(manager.context)
            webView?.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        webView?.id = 51
        webView?.setBackgroundColor(Color.TRANSPARENT)
        // JavaScript is needed for the mraid calls; the transparent background lets the host
        // content show around the ad.
        webView?.settings?.javaScriptEnabled = true

        if (container == null)
            container = RelativeLayout(manager.context)

        // Hide the layout initially
        webView?.visibility = View.INVISIBLE
        container?.visibility = View.INVISIBLE

        // The container takes the scaled ad size, converted to pixels by DensityUtils.dpToPx.
        container?.layoutParams = LinearLayout.LayoutParams(
            DensityUtils.dpToPx(scaledWidth),
            DensityUtils.dpToPx(scaledHeight)
        )

        // Replaces the WRAP_CONTENT height set at creation, so the WebView fills the container.
        webView?.layoutParams  = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        //Create Transparent view that is positioned at webview parents location for obscuring VISX WebView
        val relativeParent = (manager.activity?.window?.decorView as ViewGroup)

        anchorLayout = RelativeLayout(manager.context)
        val view = IntArray(2)
        // With no anchor view, the decor view height is used; the navigation bar is taken off below.
        val anchorViewHeight = manager.viewElement?.height ?: relativeParent.height
        // For a RecyclerView anchor only offsets[0] is added; otherwise the navigation bar height
        // is also removed. For example, an anchor 1200 high, a bar of 96 and offsets[0] of 40 give
        // 1240 for a RecyclerView and 1144 otherwise.
        val anchorLayoutHeight =
            if(manager.viewElement is RecyclerView)
                anchorViewHeight + manager.offsets[0]
            else
                anchorViewHeight -
                        LayoutUtils.getNavigationBarHeight(manager.context) +
                        manager.offsets[0]

        // Writes the window position of the anchor, or of the decor view, into the array; the y
        // value is used to line the layer up with the anchor's top.
        manager.viewElement?.getLocationInWindow(view) ?: relativeParent.getLocationInWindow(view)

        anchorLayout?.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, anchorLayoutHeight)
        relativeParent.addView(anchorLayout)
        anchorLayout?.y = view[1].toFloat()

        // for Obscuring anchor view in lorviTorSession
        anchorLayout?.let {
            val omSession = manager.omSession
            // The listener receives the layer, the manager's omSession and purpose OTHER, and is
            // attached to the layer's global layout events.
            val anchorRegistration = AnchorObstructionListener(
                it,
                omSession,
                FriendlyObstructionPurpose.OTHER,
                detailReason = "Transparent Anchor View Mirror for CompanionAd"
            )
            it.viewTreeObserver?.addOnGlobalLayoutListener(anchorRegistration)
        }

        observer = anchorLayout?.viewTreeObserver
        layoutListener =
            ViewTreeObserver.OnGlobalLayoutListener {
                // For example, a layer measuring 1144 with scaledHeight 100 and offsets[1] of 20
                // gives a targetY of 1024 for a RecyclerView anchor; other anchors start from the
                // absolute screen height instead.
                anchorHeight = anchorLayout?.measuredHeight ?: 0

                targetY = if(manager.viewElement is RecyclerView)
                    (anchorLayout?.measuredHeight ?: 0) - scaledHeight - manager.offsets[1]
            else
                    LayoutUtils.getAbsoluteSize(manager.context).height - scaledHeight - manager.offsets[1]

                if (manager.adState == AdState.RESIZED || manager.adState == AdState.EXPANDED) {
                    Log.i("VISX_SDK --->", "CompanionHandler dismissed, state resize or expand")
                    animateSlide("rising-up")
                } else if (pendingShow) {
                    slideIn(direction)
                }
                // Set even when the ad was slid out, so a later show() goes straight to slideIn.
                ready = true
                pendingShow = false
            }
        // Registered before the views are attached, so the first layout pass after attaching them
        // runs this listener.
        observer?.addOnGlobalLayoutListener(layoutListener)

        loadEncodedHtml()

        container?.addView(webView)
        anchorLayout?.addView(container)

        createCloseButton()

        // Added after the WebView, so the RelativeLayout draws the button on top of the ad.
        container?.addView(closeButton)
    }
    // slide in processing
    fun slideIn(direction: String) {
        // The isAlive check avoids removing the listener from an observer that is no longer
        // usable; after this, only show() can slide the ad in.
        if (observer?.isAlive == true && layoutListener != null) {
            observer?.removeOnGlobalLayoutListener(layoutListener)
            layoutListener = null
            observer = null
        }

        // Starts with the container's bottom edge at the bottom of the layer, for example y = 1144
        // - 100 = 1044.
        container?.y = (anchorHeight - scaledHeight)
        container?.x = 0F


        when (direction) {
            "left-to-right" -> {
                // Horizontal slides place the container one width off-screen and animate
                // translationX back to 0.
                container?.x = -(container?.width?.toFloat() ?: 0f)
                container?.animate()
                    ?.translationX(0f)
                    ?.setListener(ShowViewsAnimListener(this))
                    ?.setDuration(500L)
            }
            "right-to-left" -> {
                container?.x = (container?.width?.toFloat() ?: 0f)
                container?.animate()
                    ?.translationX(0f)
                    ?.setListener(ShowViewsAnimListener(this))
                    ?.setDuration(500L)
            }
            else -> {
                // The vertical slide starts one container height lower and animates translationY
                // to targetY.
                container?.y = anchorHeight - scaledHeight + (container?.height?.toFloat() ?: 0f)
                container?.animate()
                    ?.translationY(targetY)
                    ?.setListener(ShowViewsOnStartListener(this))
                    ?.setDuration(500L)
            }
        }

        Logger2.logEntry(
            LogTarget.REMOTE_LOGGING,
            CompanionHandler::class.java.simpleName,
            "BrandedTakeoverSuccess",
            LogLevel.DEBUG,
            "showBrandedTakeoverSticky",
            manager
        )

        // Every slide-in, including repeated show() calls, logs success and fires
        // visxStickyIsDisplayed.
        manager.webView?.runJs("mraid.fireEvent('visxStickyIsDisplayed');")
    }

    companion object {
        /**
         * A size such as "320" yields 320; values that are not positive or cannot be parsed yield
         * 0, and the parsed value is truncated by toInt().
         */
        private fun parseSize(s: String): Int {
            var value: Int = 0
            try {
                if (NumberParser.parseNumber(s) > 0)
                    value = NumberParser.parseNumber(s).toInt()
            } catch (nfe: NumberFormatException) {
                Log.w("VISX_SDK --->", "Value for CompanionHandler size is not number")
            }
            return value
        }
    }
}
