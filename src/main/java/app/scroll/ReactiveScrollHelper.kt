/*
 * Reports a host scroll container's scroll state to an ad's web view through the JavaScript call
 * mraid.visxOnScroll. init checks that the controller has an anchor view and a web view and
 * measures the anchor's visible height. It then branches on the container type: ScrollView and
 * NestedScrollView get a view-tree scroll-changed listener, and RecyclerView gets a
 * RecyclerScrollListener2. Each successful path first sends one visxOnScroll call with the maximum
 * scroll, the current offset in dips and the stored delta, then logs the outcome remotely. The
 * scroll-position fields belong to this singleton, so every controller set up through it shares
 * them.
 */
package app.scroll

import android.app.Activity
import android.graphics.Point
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.ad.manager.VisxAdController
import app.layout.LayoutUtils
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2

internal object ReactiveScrollHelper {

    /**
     * Dip offset seen at the previous onScrollChanged call; it starts at 0, so the first delta
     * equals the first reported position.
     */
    private var previousScrollY = 0
    private var currentScrollY = 0
    /**
     * Last computed delta in dips; the initial calls from init send whatever is stored here, which
     * is 0 before any scroll event.
     */
    private var scrollDelta = 0
    internal var scrollStart = 0

    /**
     * The controller's context must be an Activity, because the cast below throws
     * ClassCastException for any other context.
     */
    fun init(manager: VisxAdController) {
        if (manager.viewElement == null || manager.webView == null) {
            logScrollFailure(
                manager,
                "AnchorView and/or VisxAdView and/or Context is NULL",
                "init"
            )
            return
        }
        val display = LayoutUtils.getDisplay(
            (manager.context as Activity)
        )
        val screenSize = Point()
        display?.getRealSize(screenSize)
        when (manager.viewElement) {
            is ScrollView, is NestedScrollView -> {
                // Visible height in pixels, taken from the global visible rectangle; for example
                // top 200 and bottom 1400 give 1200.
                val bounds = LayoutUtils.getGlobalVisibleRect(manager.viewElement!!)
                val height = bounds.bottom - bounds.top
                initScrollView(manager, height)
            }
            is RecyclerView -> {
                val bounds = LayoutUtils.getGlobalVisibleRect(manager.viewElement!!)
                val height = bounds.bottom - bounds.top
                initRecyclerView(manager, height)
            }
            else -> {
                logScrollFailure(
                    manager,
                    "AnchorView is not instance of ScrollView nor RecyclerView",
                    "init"
                )
            }
        }

    }

    /**
     * The maximum vertical scroll is the first child's height minus the visible height. For
     * example, a 3000 px child in a 1200 px window gives 1800 px, which is then converted to dips
     * for the ad.
     */
    private fun initScrollView(manager: VisxAdController, height: Int) {

        when (manager.viewElement) {
            is ScrollView -> {
                val anchorScrollView = manager.viewElement as ScrollView
                val maxYScroll = if (anchorScrollView.getChildAt(0) != null) {
                    (anchorScrollView.getChildAt(0).height - height)
                } else {
                    logScrollFailure(
                        manager,
                        "Scroll view height not obtained",
                        "initScrollView"
                    )
                    return
                }
                val maxYScroll1 = LayoutUtils.pixelsToDips(maxYScroll, manager.context)
                // Computed from the vertical value, so the first two arguments of the initial call
                // are equal.
                val maxXScroll = LayoutUtils.pixelsToDips(maxYScroll, manager.context)
                // Argument order is maximum scroll, second maximum, current scrollY in dips, then
                // the stored delta.
                manager.webView?.runJs(
                    ("mraid.visxOnScroll(" +
                            maxYScroll1 + ", " + maxXScroll
                            + ", " + LayoutUtils.pixelsToDips(
                        manager.viewElement?.scrollY ?: 0,
                        manager.context
                    ) + ", " + scrollDelta + ");")
                )
                // ViewTreeObserver calls this for scroll changes anywhere in the view tree, and
                // each init call adds one more listener; none is removed in this object.
                manager.viewElement?.viewTreeObserver?.addOnScrollChangedListener {
                    onScrollChanged(manager, maxYScroll1, height)
                }
                logScrollSuccess(
                    manager,
                    "initScrollView"
                )
            }
            is NestedScrollView -> {
                // Same steps as the ScrollView branch, applied to NestedScrollView's first child.
                val anchorScrollView = manager.viewElement as NestedScrollView

                val maxYScroll = if (anchorScrollView.getChildAt(0) != null) {
                    (anchorScrollView.getChildAt(0).height - height)
                } else {
                    logScrollFailure(
                        manager,
                        "Scroll view height not obtained",
                        "initScrollView"
                    )
                    return
                }
                val maxYScroll1 = LayoutUtils.pixelsToDips(maxYScroll, manager.context)
                val maxXScroll = LayoutUtils.pixelsToDips(maxYScroll, manager.context)
                manager.webView?.runJs(
                    ("mraid.visxOnScroll(" +
                            maxYScroll1 + ", " + maxXScroll
                            + ", " + LayoutUtils.pixelsToDips(
                        manager.viewElement?.scrollY ?: 0,
                        manager.context
                    ) + ", " + scrollDelta + ");")
                )
                manager.viewElement?.viewTreeObserver?.addOnScrollChangedListener {
                    onScrollChanged(manager, maxYScroll1, height)
                }
                logScrollSuccess(
                    manager,
                    "initScrollView"
                )
            }
            else -> {
                // Reached only if viewElement is neither scroll view type by the time this runs,
                // or has become null since init's check.
                if (manager.viewElement == null) {
                    logScrollFailure(
                        manager,
                        "Scroll view child at 0 position is NULL",
                        "initScrollView"
                    )
                } else {
                    logScrollFailure(
                        manager,
                        "Scroll view height not obtained",
                        "initScrollView"
                    )
                }
            }

        }


    }

    // Reports the new scroll position and the delta since the last scroll event to the ad.
    private fun onScrollChanged(manager: VisxAdController, maxYScroll1: Int, height: Int) {
        // Positions are kept in dips, so the delta matches the units sent to the ad; for example,
        // previous 100 and current 160 give a delta of 60, and scrolling up gives a negative
        // delta.
        currentScrollY = LayoutUtils.pixelsToDips(
            manager.viewElement?.scrollY ?: 0,
            manager.context
        )
        scrollDelta = currentScrollY - previousScrollY
        if (manager.webView != null) {
            // The second argument is recomputed from the child's current height, so it follows
            // content that grows or shrinks, while the first stays fixed at the value from init.
            if (manager.viewElement is ScrollView && (manager.viewElement as ScrollView).getChildAt(
                    0
                ) != null
            ) {
                manager.webView?.runJs(
                    (("mraid"
                            + ".visxOnScroll(" + maxYScroll1
                            + ", " + LayoutUtils.pixelsToDips(
                        (manager.viewElement as ScrollView).getChildAt(
                            0
                        ).height - height, manager.context
                    )
                            + ", " + LayoutUtils.pixelsToDips(
                        manager.viewElement?.scrollY ?: 0,
                        manager.context
                    )
                            + ", " + scrollDelta + ");"))
                )
            } else if (manager.viewElement is NestedScrollView && (manager.viewElement as NestedScrollView).getChildAt(
                    0
                ) != null
            ) {
                manager.webView?.runJs(
                    (("mraid"
                            + ".visxOnScroll(" + maxYScroll1
                            + ", " + LayoutUtils.pixelsToDips(
                        (manager.viewElement as NestedScrollView).getChildAt(
                            0
                        ).height - height, manager.context
                    )
                            + ", " + LayoutUtils.pixelsToDips(
                        manager.viewElement?.scrollY ?: 0,
                        manager.context
                    )
                            + ", " + scrollDelta + ");"))
                )
            }
        }
        // Updated even when nothing was sent (no web view or no child), so the next delta is
        // measured from this event.
        previousScrollY = currentScrollY
    }


    /**
     * Uses computeVerticalScrollRange as the full content height; for example, a range of 5000 px
     * and a height of 1200 px give 3800 px before dip conversion. Later updates come from
     * RecyclerScrollListener2, which receives both converted maxima.
     */
    private fun initRecyclerView(manager: VisxAdController, height: Int) {
        // Checked again here so that this method stands on its own; on failure no JavaScript call
        // is sent and no listener is added.
        if (manager.viewElement != null && manager.webView != null) {
            val maxYScroll =
                (manager.viewElement as RecyclerView).computeVerticalScrollRange() - height
            val maxYScroll1 = LayoutUtils.pixelsToDips(maxYScroll, manager.context)
            val maxXScroll = LayoutUtils.pixelsToDips(maxYScroll, manager.context)
            manager.webView?.runJs(
                ("mraid.visxOnScroll(" +
                        maxYScroll1 + ", " + maxXScroll
                        + ", " + LayoutUtils.pixelsToDips(
                    manager.viewElement?.scrollY ?: 0,
                    manager.context
                ) + ", " + scrollDelta + ");")
            )
            (manager.viewElement as RecyclerView).addOnScrollListener(
                RecyclerScrollListener2(
                    manager,
                    maxYScroll1,
                    maxXScroll
                )
            )
            logScrollSuccess(
                manager,
                "initRecyclerView"
            )
        } else {
            logScrollFailure(
                manager,
                "AnchorView and/or VisxAdView and/or Context is NULL",
                "initRecyclerView"
            )
        }
    }

    /**
     * Sends a NOTICE-level remote log entry tagged ReactiveScrollingHandler, with the message
     * prefixed by VisxOnScrollEnableFailed and the calling method's name attached.
     */
    private fun logScrollFailure(
        manager: VisxAdController?,
        msg: String,
        method: String
    ) {
        Logger2.logEntry(
            LogTarget.REMOTE_LOGGING,
            "ReactiveScrollingHandler",
            "VisxOnScrollEnableFailed : $msg",
            LogLevel.NOTICE,
            method,
            manager
        )
    }

    /**
     * Sends an INFO-level remote log entry with a fixed success message, the calling method's name
     * and the controller.
     */
    private fun logScrollSuccess(
        manager: VisxAdController?,
        method: String
    ) {
        Logger2.logEntry(
            LogTarget.REMOTE_LOGGING,
            "ReactiveScrollingHandler",
            "VisxOnScrollEnableSuccess",
            LogLevel.INFO,
            method,
            manager
        )
    }
}
