/*
 * Converts between dips and pixels and measures screen, window, view and ad areas for the ad
 * controller. Most helpers run only for an Activity or Application context; a few need an
 * Activity. Otherwise they log through logContextError and return 0, a 0x0 Size or an empty Rect.
 * getAdSize is the main consumer: it tries the interstitial rect, the parent view size, the usable
 * display area and the stored publisher size in turn. It records which SizeMode won under
 * "actualSizeModifier" in the controller's data store. Screen metrics use WindowMetrics on API 30
 * (R) and above and the deprecated Display metrics below that.
 */
package app.layout

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.util.Size
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.GridView
import android.widget.ListView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.ad.manager.VisxAdController
import app.logging.Logger2
import util.EnvironmentInfo.Category
import util.SizeMode
import kotlin.math.roundToInt

object LayoutUtils {
    /**
     * Prefixes every warning logged by this object.
     */
    val TAG = LayoutUtils::class.simpleName

    /**
     * Multiplies by display density and rounds to the nearest integer, so 50 dip at density 2.75
     * is 137.5, which becomes 138 px. Any other context type returns 0.
     */
    fun dipToPixels(dip: Int, context: Context): Int {
        return if (isActivityOrApplication(context)) {
            val density = if (isActivityOrApplication(context)) {
                context.resources.displayMetrics.density
            } else {
                logContextError("getDensity")
                1f
            }
            (dip * density).roundToInt()
        } else {
            logContextError("pixelsToIntDips")
            0
        }
    }

    /**
     * With an anchor, returns its on-screen bounds: the screen location plus its width and height.
     * Without one, returns the activity root rect. getInterstitialRect needs an Activity, so an
     * Application context without an anchor still yields an empty Rect.
     */
    fun getRootViewRect(context: Context, anchorView: View?): Rect {
        var rootRect = Rect()
        if (isActivityOrApplication(context)) {
            rootRect = if (anchorView != null) {
                val anchorVierLocation = IntArray(2)
                anchorView.getLocationOnScreen(anchorVierLocation)
                Rect(
                    anchorVierLocation[0],
                    anchorVierLocation[1],
                    anchorVierLocation[0] + anchorView.width,
                    anchorVierLocation[1] + anchorView.height
                )
            } else {
                getInterstitialRect(context)
            }
        } else {
            logContextError("getRootViewRect")
        }

        return rootRect
    }

    fun getGlobalVisibleRect(view: View?): Rect {
        val rect = Rect()
        // A null view leaves the Rect empty, at (0,0,0,0).
        view?.getGlobalVisibleRect(rect)

        return rect
    }

    /**
     * Accepts only an Activity; an Application context gets 0x0. The width excludes side system
     * bars on API 30 and above, but the height does not.
     */
    fun getAbsoluteSize(context: Context): Size {
        var size = Size(0, 0)
        if (context is Activity) {
            size = Size(getScreenWidth(context), getScreenHeight(context))
        } else {
            logContextError("getAbsoluteSize")
        }

        return size
    }

    fun getViewSize(adController: VisxAdController): Size {
        // As a side effect, resets the web view's exposure tracker. It sets forceReport to whether
        // the ad is interstitial and lastReportedPercentage to -1.0, before measuring.
        adController.webView?.let { webView ->
            val isInterstitial = adController.isInterstitial
            webView.exposureThread?.exposureTracker?.apply {
                forceReport = isInterstitial
                lastReportedPercentage = -1.0
            }
        }

        // Reports the container's current size in dips; a missing container counts as 0.
        val width = pixelsToDips(adController.adContainer?.width ?: 0, adController.context)
        val height = pixelsToDips(adController.adContainer?.height ?: 0, adController.context)

        return Size(width, height)
    }

    @Suppress("DEPRECATION")
    fun getDisplay(activity: Activity): Display? {
        // Any exception is logged and turned into null, so getRealMetrics then returns unfilled
        // metrics.
        return try {
            // version R over 30 work, but not lower than that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.display
            } else {
                val windowManager = activity.windowManager
                windowManager.defaultDisplay
            }
        } catch (e: Exception) {
            Logger2.warn("$TAG Function:getScreenWidthPixels - Provided Activity issue - Exception: $e")
            null
        }
    }

    fun logContextError(methodName: String) {
        Logger2.warn(
            "$TAG Function:$methodName - Provided Context in not of type Activity or Application OR Context type is null"
        )
    }

    /**
     * Divides by density, then rounds, so 138 px at density 2.75 is 50.18, which becomes 50 dip.
     * Other context types return 0.
     */
    fun pixelsToDips(pixels: Int, context: Context): Int {
        return if (isActivityOrApplication(context)) {
            (pixels / (if (isActivityOrApplication(context)) {
                context.resources.displayMetrics.density
            } else {
                logContextError("getDensity")
                1f
            })).roundToInt()
        } else {
            logContextError("pixelsToIntDips")
            0
        }
    }

    /**
     * Result = real display height − app-usable height − top cutout height. For example, 2400 −
     * 2200 − 80 = 120. Returns 0 when the usable height is not smaller, which includes the 0x0
     * sizes produced for unsupported contexts.
     */
    fun getNavigationBarHeight(context: Context): Int {
        @Suppress("DEPRECATION")
        var appUsableScreenSize = Size(0, 0)
        if (isActivityOrApplication(context)) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            appUsableScreenSize = Size(size.x, size.y)
        } else {
            logContextError("getAppUsableScreenSize")
        }

        /**
         * Real screen size including system bars
         *
         * **/
        var realScreenSize = Size(0, 0)
        if (isActivityOrApplication(context)) {
            val windowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            val display = windowManager?.defaultDisplay
            val realScreenSizePoint = Point()
            display?.getRealSize(realScreenSizePoint)
            realScreenSize = Size(realScreenSizePoint.x, realScreenSizePoint.y)
        } else {
            logContextError("getRealScreenSize")
        }

        // The cutout is read only on API 29 (Q) and above, for an Activity whose window already
        // has root insets; otherwise nothing is subtracted for it.
        val displayCutout =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context is Activity) {
                context.window?.decorView?.rootWindowInsets?.displayCutout
            } else {
                null
            }

        val displayHeight =
            if (displayCutout != null && displayCutout.boundingRectTop != null) {
                displayCutout.boundingRectTop.height()
            } else {
                0
            }

        /**
         * Difference to get status and nav bar
         *
         * **/
        return if (appUsableScreenSize.height < realScreenSize.height) {
            realScreenSize.height - appUsableScreenSize.height - displayHeight
        } else {
            0
        }
    }

    fun getRealMetrics(activity: Activity): DisplayMetrics {
        val realMetrics = DisplayMetrics()
        // When getDisplay returns null, the DisplayMetrics keeps its default fields.
        getDisplay(activity)?.getRealMetrics(realMetrics)

        return realMetrics
    }

    fun getAdSize(adController: VisxAdController): Size {
        var width = 0
        var height = 0

        // Interstitials use the root rect in pixels. Universal ads measure their parent view and
        // fall back to the screen, then to the stored size. All other ads use the stored size.
        if (adController.isInterstitial) {
            val interstitialRect = getInterstitialRect(adController.context)
            width = interstitialRect.width()
            height = interstitialRect.height()
        } else if (adController.isUniversalAd()) {
            val parentView: View? = if (adController.viewElement != null) {
                // Scrolling containers are measured directly and marked API_SCALED. Any other
                // viewElement falls back to the parent of b(), and with no viewElement the
                // mraidContainer's parent is used, both marked CONTAINER.
                if (adController.viewElement is ScrollView
                    || adController.viewElement is RecyclerView
                    || adController.viewElement is NestedScrollView
                    || adController.viewElement is ListView
                    || adController.viewElement is GridView
                ) {
                    adController.dataStore.put2(
                        Category.PLACEMENT, "actualSizeModifier", SizeMode.API_SCALED.name
                    )
                    adController.viewElement
                } else {
                    adController.dataStore.put2(
                        Category.PLACEMENT, "actualSizeModifier", SizeMode.CONTAINER.name
                    )
                    adController.b().parent as View?
                }
            } else {
                adController.dataStore.put2(
                    Category.PLACEMENT, "actualSizeModifier", SizeMode.CONTAINER.name
                )
                adController.mraidContainer?.parent as View?
            }

            val parentHeight = parentView?.height ?: 0
            // Width prefers the width of b()'s parent, then parentView's width, then 0.
            val parentWidth = (adController.b().parent as View?)?.width ?: (parentView?.width ?: 0)
            var offsetsHeight = adController.offsets

            // Both offset entries come off the height, so a parent of 800 with offsets [100, 50]
            // leaves 650.
            height = parentHeight - offsetsHeight[0] - offsetsHeight[1]
            width = parentWidth

            // Used when either dimension is not positive: the size is estimated from the usable
            // screen area instead.
            if (width <= 0 || height <= 0) {
                val context = adController.context
                var usableDisplayRectDp = Size(0, 0)
                if (context is Activity) {
                    val activity = context
                    val displayUsableWidth = getScreenWidth(activity)
                    val activityHeight = getScreenHeight(activity)
                    val statusBarId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
                    // A missing status_bar_height resource falls back to 24dp converted to pixels.
                    val statusBarHeight = if (statusBarId > 0) {
                        Resources.getSystem().getDimensionPixelSize(statusBarId)
                    } else {
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            24f, // Standard default height
                            Resources.getSystem().displayMetrics
                        ).toInt()
                    }
                    val navigationBarHeight = getNavigationBarHeight(context)
                    // Example: a 2400 px window − 80 status − 130 nav = 2190. A 154 px toolbar
                    // then leaves 2036, which is converted to dips below.
                    val displayUsableHeight = activityHeight - statusBarHeight - navigationBarHeight
                    val toolbarHeight = if (isActivityOrApplication(context)) {
                        val tv = TypedValue()
                        if (context.theme.resolveAttribute(
                                android.R.attr.actionBarSize, tv, true
                            )
                        ) {
                            TypedValue.complexToDimensionPixelSize(
                                tv.data, context.resources.displayMetrics
                            )
                        } else {
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                56f, // Standard default height
                                context.resources.displayMetrics
                            ).toInt()
                        }
                    } else {
                        logContextError("getToolbarHeight")
                        0
                    }

                    val displayUsableAbsoluteHeight = displayUsableHeight - toolbarHeight
                    usableDisplayRectDp = Size(
                        pixelsToDips(displayUsableWidth, context),
                        pixelsToDips(displayUsableAbsoluteHeight, context)
                    )
                } else {
                    logContextError("getVisibleArea")
                }

                // The dips are scaled back by the controller's density and truncated: 2036 px at
                // 2.75 gives 740 dp, and 740 × 2.75 gives 2035 px. Offsets are then subtracted
                // again, as above.
                width = (usableDisplayRectDp.width * adController.density).toInt()
                height = (usableDisplayRectDp.height * adController.density).toInt()
                offsetsHeight = adController.offsets
                height = height - offsetsHeight[0] - offsetsHeight[1]

                adController.dataStore.put2(
                    Category.PLACEMENT, "actualSizeModifier", SizeMode.API_SCALED.name
                )

                // Last resort: the stored publisher size. This also sets isLoadedFlag and
                // overwrites widthPx and heightPx with the stored values.
                if (width <= 0 || height <= 0) {

                    adController.isLoadedFlag = true
                    height = (adController.storedHeight * adController.density).toInt()

                    width = (adController.storedWidth * adController.density).toInt()
                    adController.widthPx = adController.storedWidth
                    adController.heightPx = adController.storedHeight

                    adController.dataStore.put2(
                        Category.PLACEMENT, "actualSizeModifier", SizeMode.PUBLISHER.name
                    )
                }
            }
        } else {
            // For example, storedWidth 320 at density 2.0 gives 640 px.
            height = (adController.storedHeight * adController.density).toInt()
            width = (adController.storedWidth * adController.density).toInt()

            adController.dataStore.put2(
                Category.PLACEMENT, "actualSizeModifier", SizeMode.PUBLISHER.name
            )
        }

        return Size(width, height)
    }

    /**
     * From API 30 the height is the full window bounds, with system bars included; below that it
     * is the default display's heightPixels. Any exception returns 0.
     */
    fun getScreenHeight(activity: Activity): Int {
        /**
         * Current window MetricsAPI 30+
         *
         * **/
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                val windowMetrics = activity.windowManager.currentWindowMetrics
                windowMetrics.bounds.height()
            } else{
                @Suppress("DEPRECATION")
                val displayMetrics = DisplayMetrics()

                @Suppress("DEPRECATION")
                activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

                displayMetrics.heightPixels
            }
        } catch (e: Exception) {
            Logger2.warn("$TAG Function:getScreenWidthPixels - Provided Activity issue - Exception: $e")
            0
        }
    }

    /**
     * For example, a web view at screen y=500 under a root top of 200, at density 2, gives y=150
     * dip. With no web view, the location stays (0,0).
     */
    fun getViewOffset(adController: VisxAdController): Point {
        val offset = Point(0, 0)

        val rootViewRect = getRootViewRect(adController.context, adController.viewElement)
        val webViewLocation = IntArray(2)
        adController.webView?.getLocationOnScreen(webViewLocation)

        offset.x = pixelsToDips(webViewLocation[0] - rootViewRect.left, adController.context)
        offset.y = pixelsToDips(webViewLocation[1] - rootViewRect.top, adController.context)

        return offset
    }

    /**
     * Requires an Activity, and its content view must exist or the !! throws. The rect is the root
     * view's screen position plus its size.
     */
    fun getInterstitialRect(context: Context): Rect {
        var rootRect = Rect()
        if (context is Activity) {
            val mRootView =
                context.findViewById<View>(android.R.id.content)!!.rootView
            val mRootViewLocation = IntArray(2)
            mRootView.getLocationOnScreen(mRootViewLocation)
            rootRect = Rect(
                mRootViewLocation[0],
                mRootViewLocation[1],
                mRootViewLocation[0] + mRootView.width,
                mRootViewLocation[1] + mRootView.height
            )
        } else {
            logContextError("getInterstitialRect")
        }

        return rootRect
    }

    /**
     * From API 30, the left and right system-bar insets are subtracted whether or not the bars are
     * visible; below that it returns widthPixels. Any exception returns 0.
     */
    fun getScreenWidth(activity: Activity): Int {
        /**
         * Current window MetricsAPI 30+
         *
         * **/
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                val windowMetrics = activity.windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(
                        WindowInsets.Type.systemBars()
                    )

                windowMetrics.bounds.width() - insets.left - insets.right
            } else{
                @Suppress("DEPRECATION")
                val displayMetrics = DisplayMetrics()

                @Suppress("DEPRECATION")
                activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

                displayMetrics.widthPixels
            }
        } catch (e: Exception) {
            Logger2.warn("$TAG Function:getScreenWidthPixels - Provided Activity issue - Exception: $e")
            0
        }
    }

    /**
     * A null context is neither type, so it returns false.
     */
    fun isActivityOrApplication(context: Context?): Boolean {
        return context is Activity || context is Application
    }
}
