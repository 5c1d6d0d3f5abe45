package app.mirevel

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import app.ad.BrandingWrapperView
import app.ad.VisxAdContainer
import app.ad.manager.VisxAdController
import app.closebutton.CloseButtonLayout
import app.closebutton.CloseHandler
import app.layout.LayoutParamsHelper
import app.logging.LogTarget
import app.logging.LogLevel
import app.logging.Logger2
import ads.visx.AdWebView
import ui.dialog.AdState
import ui.dialog.CustomCloseLayout

/**
 * A class that holds the logic for performing a mraid resize.
 *
 */
class ResizeHandler {
    val manager: VisxAdController
    /**
     * Web view, container and mraid container are captured at construction. Later changes on the
     * controller are not seen here.
     */
    val adView: AdWebView?
    val adContainer: VisxAdContainer?
    val parentContainer: BrandingWrapperView?
    var resizeProperties: CustomCloseLayout

    /**
     * Reused buffer for getLocationOnScreen: [0] is x, [1] is y.
     */
    val location: IntArray = intArrayOf(0, 0)

    /**
     * Both are set on the first applyResizedLayout call and detached again in
     * restoreOriginalLayout.
     */
    var rootView: ViewGroup? = null
    var resizeContainer: RelativeLayout? = null

    /**
     * True from the first applyResizedLayout until restoreOriginalLayout. It gates the one-time
     * view moves.
     */
    var resized: Boolean = false

    /**
     * Pixel size after scaling by density.
     */
    var widthPx: Int = 0
    var heightPx: Int = 0

    /* X,Y coordinates of the resized ad */
    var baseX: Int = 0
    var baseY: Int = 0

    /*
     * Calculate the X,Y coordinates for the top-left corner of the resized ad
     * to make sure that no part of the creative is off-screen.
     */
    var posX: Int = 0
    /**
     * Screen coordinates that resize() clamps so the ad stays on screen and below the status bar.
     */
    var posY: Int = 0

    /* Holds status bar height offset */
    var statusBarOffset: Int = 0

    /* Sceen width */
    var screenWidth: Int = 0

    /* Sceen height */
    var screenHeight: Int = 0

    constructor(vac: VisxAdController, resizeProperties: CustomCloseLayout) {
        manager = vac
        adView = vac.webView
        adContainer = vac.adContainer
        parentContainer = vac.mraidContainer
        this.resizeProperties = resizeProperties
    }

    /**
     * Touches views, so it runs on the UI thread (closeResize posts it there).
     */
    fun restoreOriginalLayout() {
        manager.viewabilityMonitor?.handled = false
        val monitor = manager.viewabilityMonitor
        // -999 means that no orientation has been saved
        if (monitor != null && monitor.savedOrientation != -999) {
            monitor.visxAdController.activity?.requestedOrientation = monitor.savedOrientation
        }
        CloseHandler.setCloseRegionActive2(manager, false)

        // The ad is detached from resizeContainer, then resizeContainer from the decor view, so
        // neither keeps a parent when it is re-added.
        resizeContainer?.removeView(adContainer)
        rootView?.removeView(resizeContainer)

        /*
         * Clear setting for adContainer
         */
        LayoutParamsHelper.setLayoutSize(adContainer, 0, 0)
        // This drops the close button added in applyResizedLayout before the web view is put back.
        adContainer?.removeAllViews()
        adContainer?.setY(0F)
        adContainer?.setX(0F)

        adContainer?.addView(adView)

        /* Add adContainer back to mraidAdContainer, using the original X,Y coordinates of the ad */
        if (parentContainer != null) {
            // The index depends on the parent's children. With two, the ad goes second. With one,
            // it goes after the close button (id 10001) or in front of anything else. With none,
            // it is appended.
            val childAt = parentContainer?.childCount!!
            if (childAt > 0) {
                if (parentContainer!!.childCount == 2) {
                    parentContainer!!.addView(adContainer, 1)
                } else {
                    if (parentContainer!!.childCount == 1) {
                        // 10001 is the id of the close button
                        if (parentContainer!!.getChildAt(0).id == 10001) {
                            parentContainer!!.addView(adContainer)
                        } else {
                            parentContainer!!.addView(adContainer, 0)
                        }
                    }
                }
            } else
            {
                parentContainer!!.addView(adContainer)
            }
        }

        /* Clear properties related to resizing */
        adView?.setState(AdState.DEFAULT)
        manager.adState = AdState.DEFAULT
        resized = false
    }

    fun onCloseClicked(view: View) {
        closeResize()
    }

    /**
     * The first call moves the container into an overlay. Later calls only reposition and resize
     * it.
     */
    fun applyResizedLayout() {

        /*
         * When called for the first time, adContainer will be removed from its original parent and added
         * into resizeContainer. On calls after the first, resizeContainer is expected to be holding
         * the ad content, and only the creative size parameters will be set again.
         * The following section executes only at the initial creation of the resized ad.
         */

        if (!resized) {

            /*
             * Create rootView
             */
            rootView = manager.activity?.window?.decorView as ViewGroup
            // The overlay fills the decor view and sits above the activity content.
            resizeContainer = RelativeLayout(manager.context)
            val containerLayoutParams =
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

            val rect = Rect()
            manager.activity?.window?.decorView?.getWindowVisibleDisplayFrame(rect)
            // A non-zero visible frame top means a status bar is showing. The overlay then starts
            // below it, which is why y is offset on placement.
            if (rect.top != 0) {
                containerLayoutParams.setMargins(0, statusBarOffset, 0, 0)
            }

            resizeContainer?.setLayoutParams(containerLayoutParams)

            /*
             * Place container (which should be holding the rest of the ad) above the mainContainer.
             */
            rootView?.addView(resizeContainer)

            if (parentContainer != null) {
                // A view can have only one parent. addView below would throw if the container were
                // still attached here.
                parentContainer!!.removeView(adContainer)
            }
        }

        /*
         * Set ad's location and size, regardless of whether this is called for the first time or not.
         * The location checks have been done before reaching here.
         */
        adContainer?.setX(posX.toFloat())
        // posY is screen-relative but the overlay starts below the status bar. For example, posY
        // 300 with offset 72 gives y 228.
        adContainer?.setY((posY - statusBarOffset).toFloat())
        LayoutParamsHelper.setLayoutSize(adContainer, widthPx, heightPx)

        /*
         * The following section executes only at the initial creation of the resized ad.
         */
        if (!resized) {

            /*
             * Attach adContainer to container.
             */
            resizeContainer?.addView(adContainer)

            /* Create and add close button to ad container */
            adContainer?.addView(createCloseButton())

            /* Marks the ad as resized */
            resized = true
        }
    }

    /**
     * Nothing is restored unless every view involved exists.
     */
    fun closeResize() {
        if (manager.viewabilityMonitor != null && adContainer != null && resizeContainer != null &&
            adView != null && parentContainer != null
        ) {
            manager.activity?.runOnUiThread {
                restoreOriginalLayout()
            }
        }
    }

    fun resizeFailed(cause: String) {
        // The error is reported to the creative and to remote logging, both under "initResize".
        adView?.fireErrorEvent(cause, "initResize")
        Logger2.logEntry(LogTarget.REMOTE_LOGGING, "ResizeHandler", "MraidExpandFailed Error: $cause", LogLevel.NOTICE, "initResize", manager)
    }

    fun createCloseButton() : Button {
        val actMargins: Int = CloseButtonLayout.DEFAULT_OFFSET

        val btnClose = CloseButtonLayout.CloseButtonFactory.createCloseButton(manager, adView)

        btnClose.setOnClickListener { onCloseClicked(it) }

        return btnClose
    }

    fun resize() {
        var resizeFailReason: String? = ""
        // Density is kept fractional, so 2.75 stays 2.75.
        val density = manager.density

        /*
         * Converts all integer values to DP
         */
        widthPx = (resizeProperties.width * density).toInt()
        heightPx = (resizeProperties.height * density).toInt()
        baseX = (resizeProperties.offsetX * density).toInt()
        baseY = (resizeProperties.offsetY * density).toInt()

        /* Get ad container coordinates on screen (origin in top-left corner of the topmost window) */
        adContainer?.getLocationOnScreen(location)
        // Offset plus the container's screen position. For example, baseX 30 and location[0] 100
        // give posX 130.
        posX = baseX + location[0]
        posY = baseY + location[1]

        /* Measure the status bar height */
        val rect = Rect()
        manager.activity?.window?.decorView?.getWindowVisibleDisplayFrame(rect)
        // Updated only when a status bar is detected. Otherwise the previous value (initially 0)
        // is kept.
        if (rect.top != 0) statusBarOffset = Rect().also {
            manager.activity?.window?.decorView?.getWindowVisibleDisplayFrame(
                it
            )
        }.top

        /* Get screen dimensions */
        screenWidth = manager.context.resources?.displayMetrics?.widthPixels ?: 0
        screenHeight = manager.context.resources?.displayMetrics?.heightPixels ?: 0
        val statusBarHeight = statusBarOffset

        /*
         * Ad cannot be relocated if its width or height exceeds the dimensions of the screen.
         * Also, ad cannot be relocated into negative coordinates. Therefore, not proceeding into
         * resizing in either of those cases.
         */
        if (widthPx > screenWidth || heightPx > screenHeight) {
            resizeFailReason = "The given resize dimensions are larger than the screen."
        } else {

            // Example: screenWidth 1080, widthPx 960 and posX 200 give dif 80, so posX becomes
            // 120.
            if (posX < 0) {
                posX = 0
            } else if (posX + widthPx > screenWidth) {
                val dif = posX + widthPx - screenWidth
                posX -= dif
            }

            /*
             * Cannot relocate the ad such that a part of it goes
             * behind or above the status bar. Similar to horizontal position adjustment
             */
            if (posY < statusBarHeight) {
                // Keeps the top edge between the status bar bottom and screenHeight minus
                // heightPx.
                posY = statusBarHeight
            } else if (posY + heightPx > screenHeight) {
                val dif = posY + heightPx - screenHeight
                posY -= dif
            }

            /*
             * Ad not allowed to go off-screen by a single pixel, whether by intent or
             * miscalculation. Log warning and cancel.
             */if (widthPx + posX > screenWidth) {
                resizeFailReason = "The given resize dimensions put the view partially off-screen on X axis."
            } else if (heightPx + posY > screenHeight) {
                resizeFailReason = "The given resize dimensions put the view partially off-screen on Y axis."
            } else if (parentContainer == null || adContainer == null) {
                resizeFailReason = "The ad container is not available."
            } else {

                /*
                 * Canceling all startup-related timers before starting to accept user operations such as pressing
                 * on close buttons and moving ads between containers.
                 */
                manager.cancelTimer()

                /*
                 * All checks passed, resizing ad.
                 */
                scheduleApplyResize()

                /*
                 * Mark the ad as resized
                 */
                if (adView != null) {
                    // The state is set right away, although the posted layout change may not have
                    // run yet.
                    adView.setState(AdState.RESIZED)
                    manager.adState = AdState.RESIZED
                }
                Logger2.logEntry(LogTarget.REMOTE_LOGGING, "ResizeHandler", "MraidResizeSuccess", LogLevel.DEBUG, "initResize", manager)
                return
            }
        }
        // Reached only from the failure branches. The reason starts as a non-null string and is
        // never set to null.
        resizeFailed(resizeFailReason!!)
    }

    fun scheduleApplyResize() {
        // resize() fails before calling this when either container is missing.
        if (parentContainer == null || adContainer == null) {
            return
        }
        manager.activity?.runOnUiThread {
            applyResizedLayout()
        }
    }
}
