/*
 * Keeps an ad view pinned inside a visible band of the screen while the content around it scrolls.
 * The constructor reads the anchor's on-screen bounds once and narrows them by the top and bottom
 * offsets into insetTop and insetBottom. On each scroll event, updatePosition sets the first
 * child's y from these insets. attachScrollListener acts only when enabled is false: it stores a
 * per-container listener in the shared listenerRegistry and makes the anchor's scroll changes go
 * through dispatchScrollChange to every registered listener. detachScrollListener undoes this
 * according to the anchor's view type.
 */
package app.scroll

import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.View.OnScrollChangeListener
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.ScrollView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import app.ad.VisxAdContainer
import app.ad.manager.VisxAdController
import app.layout.LayoutParamsHelper
import app.layout.LayoutUtils
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2

class UnderstitialHandler(
    val adContainer: VisxAdContainer,
    anchorView: View,
    val enabled: Boolean,
    understitialOffset: IntArray
) {

    companion object {
        // Scroll listeners of all handlers, keyed by the hash code of their ad container
        val listenerRegistry = HashMap<Int, OnScrollChangeListener?>()
        val recyclerListenerRegistry = HashMap<Any, Any>()
        val listListenerRegistry = HashMap<Any, Any>()
        val gridListenerRegistry = HashMap<Any, Any>()

        /**
         * The view and scroll values are ignored; only the handler's current layout is used to
         * reposition.
         */
        fun onContainerScroll(
            handler: UnderstitialHandler,
            v: View?,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            handler.updatePosition()
        }

        /**
         * Sends one anchor's scroll event to every registered listener, so all handlers
         * reposition, not only the one that owns the scrolled view.
         */
        fun dispatchScrollChange(
            view: View?,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            for ((_, value) in listenerRegistry) {
                value!!.onScrollChange(view, scrollX, scrollY, oldScrollX, oldScrollY)
            }
        }
    }

    object ScrollHandlerHelper {
        /**
         * Acts only when the controller's view element is one of the five scroll types and its
         * container already has a handler; the work is posted to the UI thread because it changes
         * layout params and listeners.
         */
        fun setupScrollHandler(manager: VisxAdController) {
            val anchor = manager.viewElement
            if (anchor !is ScrollView &&
                anchor !is RecyclerView &&
                anchor !is NestedScrollView &&
                anchor !is ListView &&
                anchor !is GridView
            ) return

            val container = manager.adContainer
            if (container?.understitialHandler == null) return

            manager.runOnUiThread { applyScrollPosition(manager) }
        }

        private fun applyScrollPosition(manager: VisxAdController) {
            // The container is set to full width and wrap-content height before the handler's
            // scroll listener is removed.
            LayoutParamsHelper.setLayoutSize(
                manager.adContainer,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            val handler = manager.adContainer?.understitialHandler ?: return
            handler.detachScrollListener(manager)
        }
    }

    /**
     * Read once at construction; a view that has not been laid out yet reports 0.
     */
    val anchorHeight: Int = anchorView.height
    var insetTop = 0
    var insetBottom = 0
    val bottomOffset: Int = understitialOffset[1]
    var scrollChangeListener: OnScrollChangeListener? = null

    init {
        val visibleRect = LayoutUtils.getGlobalVisibleRect(anchorView)
        // understitialOffset needs at least two entries, with index 0 as the top offset and index
        // 1 as the bottom offset. Example: visible top 100 and bottom 1900 with offsets [50, 80]
        // give insetTop 150 and insetBottom 1820.
        insetTop = visibleRect.top + understitialOffset[0]
        insetBottom = visibleRect.bottom - understitialOffset[1]
    }

    // Moves the ad view so that it stays within the visible insets while the container scrolls
    fun updatePosition() {
        // Only the first child is moved; the container keeps its slot in the layout.
        val container = adContainer.getChildAt(0)
        if (container == null) {
            Log.e("UnderstitialHandler", "VisxAdViewContainer OR VisxAdView is NULL")
            return
        }

        val location = IntArray(2)
        adContainer.getLocationInWindow(location)
        val containerY = location[1]

        var visiblePercent = 0.0
        val visibleRect = Rect()
        // When the container is fully off-screen this returns false and visiblePercent stays 0.
        // Example: a visible 1080x300 area over a 1080x600 child gives 50.0.
        if (adContainer.getGlobalVisibleRect(visibleRect)) {
            val visibleArea = visibleRect.height() * visibleRect.width()
            val totalArea = container.height * container.width
            visiblePercent = (visibleArea.toDouble() / totalArea.toDouble()) * 100
        }

        val anchorLoc = IntArray(2)
        // Measured on adContainer again, so anchorTop equals containerY.
        adContainer.getLocationInWindow(anchorLoc)
        val anchorTop = anchorLoc[1]

        // The branches are checked in order and the first match wins. Here the container top has
        // reached the top inset, so the child is pushed down by the gap; for example, insetTop 150
        // and containerY 100 give y 50.
        if (insetTop >= anchorTop) {
            container.y = (insetTop - containerY).toFloat()
            return
        }

        if (visiblePercent > 0 && visiblePercent < 100 && bottomOffset > 0) {
            // When the container top plus the band height (insetBottom - insetTop) reaches the
            // anchor height captured at construction, the child's bottom is pinned to the bottom
            // inset.
            if (anchorTop + insetBottom - insetTop >= anchorHeight) {
                container.y = (insetBottom - container.height - containerY).toFloat()
                return
            }
        }

        // The child would pass the bottom inset, so its bottom is pinned there. Example:
        // insetBottom 1820, height 600 and containerY 1500 give y -280, which puts the bottom at
        // 1820.
        if (anchorTop + container.height > insetBottom) {
            container.y = (insetBottom - container.height - containerY).toFloat()
            return
        }

        // A fully visible container puts the child back at its natural position.
        if (visiblePercent >= 100) {
            container.y = 0f
            return
        }

        if (visiblePercent != 0.0 && containerY - insetTop < 0) {
            container.y = (insetTop - containerY).toFloat()
            return
        }

        if (visiblePercent > 0 && containerY <= insetBottom) {
            container.y = (insetBottom - container.height - containerY).toFloat()
        }
    }

    var recyclerScrollListener: RecyclerScrollListener? = null
    var listViewScrollListener: ListScrollListener? = null
    var gridScrollListener: GridScrollListener? = null

    /**
     * For ListView and GridView, the listener is cleared only when this handler holds one. For
     * ScrollView types, the anchor's single scroll listener is cleared, which also stops dispatch
     * to any other handlers.
     */
    fun detachScrollListener(manager: VisxAdController) {
        val anchor = manager.viewElement
        when (anchor) {
            is RecyclerView -> {
                // Removes only this handler's scroll listener from the RecyclerView.
                recyclerScrollListener?.let {
                    anchor.removeOnScrollListener(it)
                }
                // The registry is keyed by the container's hash code, the same key that attach
                // uses.
                recyclerListenerRegistry.remove(adContainer.hashCode())
            }
            is ListView -> listViewScrollListener?.let { anchor.setOnScrollListener(null) }
            is GridView -> gridScrollListener?.let { anchor.setOnScrollListener(null) }
            is ScrollView, is NestedScrollView -> {
                if (scrollChangeListener != null) {
                    anchor?.setOnScrollChangeListener(null)
                }
                listenerRegistry.remove(adContainer.hashCode())
            }
            else -> Logger2.logEntry(
                LogTarget.REMOTE_LOGGING, "UnderstitialHandler",
                "UnderstitialEffectFailed : Unsupported view type element. " +
                        "The supported type are RecyclerView and ScrollView. Please select one of these",
                LogLevel.NOTICE, "viewTypeError", manager
            )
        }
    }

    /**
     * The success entry is logged even when enabled is true and nothing gets attached.
     */
    fun attachScrollListener(manager: VisxAdController, anchor: View) {
        Logger2.logEntry(
            LogTarget.REMOTE_LOGGING, "UnderstitialHandler",
            "UnderstitialEffectSuccess",
            LogLevel.DEBUG, "initScrollHandler", manager
        )

        if (!enabled) {
            scrollChangeListener = OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                onContainerScroll(this, v, scrollX, scrollY, oldScrollX, oldScrollY)
            }
            // This is keyed by adContainer.hashCode(), so a later handler for the same container
            // replaces the earlier entry.
            listenerRegistry[adContainer.hashCode()] = scrollChangeListener

            // This replaces any earlier listener on the anchor, but every handler in the registry
            // still receives the event through dispatchScrollChange.
            anchor.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                dispatchScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY)
            }
        }
    }
}
