/*
 * Lifts a VISX ad container out of its wrapper into a transparent RelativeLayout that is laid over
 * the anchor view inside the activity's decor view, and puts it back when the sticky effect ends.
 * Construction reads views and sizes from the controller and builds a close button; when sticky is
 * enabled it also hooks a scroll listener whose handler decides when to unstick.
 * setStickyProperties rewrites properties and the sticky pixel size, which
 * setupVisxAdViewContainer reads, so it must run before applyStickyEffect for new sizes to take
 * effect. stickyEnabled, anchorMirror, decorView and the two layout listeners are shared between
 * setup, positionStickyAd and restoreOriginalLayout.
 */
package app.scroll

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.ad.BrandingWrapperView
import app.ad.VisxAdContainer
import app.ad.manager.VisxAdController
import app.closebutton.CloseButtonLayout
import app.layout.LayoutParamsHelper
import app.layout.LayoutUtils
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import app.obstruction.AnchorObstructionListener
import ads.visx.AdWebView
import com.iab.omid.library.yoc.adsession.FriendlyObstructionPurpose
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Manages VISX sticky ad functionality.
 *
 * Moves the ad into a transparent mirror of the anchor view so that it stays fixed
 * at the top or bottom of the screen, and restores it into its original container
 * when the sticky effect is cleared.
 */
class StickyHandler(internal val manager: VisxAdController) {
    /**
     * Only this field is compared in handleScroll ("top" or "bottom"); with the default "auto"
     * neither unstick branch runs there, while positionStickyAd also checks properties.position.
     */
    internal var position: String = "auto"
    internal lateinit var properties: StickyProperties
    internal var webAdView: AdWebView? = null
    internal var adView: VisxAdContainer? = null
    internal var containerWrapper: BrandingWrapperView? = null
    /**
     * Set true only at the end of a complete setupVisxAdViewContainer; while false,
     * clearStickyEffect returns without restoring anything.
     */
    internal var stickyEnabled: Boolean = false
    internal lateinit var closeButton: Button
    /**
     * Pixel size of the sticky ad, first taken from the controller and replaced by
     * setStickyProperties.
     */
    private var stickyWidth: Int = 0
    private var stickyHeight: Int = 0
    /**
     * A new mirror is built on every setup and removed from the decor view in
     * restoreOriginalLayout.
     */
    private var anchorMirror: RelativeLayout? = null
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var decorView: ViewGroup? = null
    /**
     * Both layout listeners are kept so restoreOriginalLayout can detach them from the mirror's
     * observer.
     */
    private var obstructionListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Indicates whether sticky mode is currently active.
     */
    var stickyActive: Boolean = false

    /**
     * Order matters: setupCloseButton reads webAdView from initViews, and the scroll listener is
     * only registered when manager.isStickyEnabled is set.
     */
    init {
        initViews()
        initProperties()
        setupCloseButton()
        if (manager.isStickyEnabled) {
            addScrollListener()
        }
    }

    private fun initViews() {
        webAdView = manager.webView
        adView = manager.adContainer
        containerWrapper = manager.mraidContainer
        // restoreOriginalLayout repeats this same conversion to give the ad back its inline size.
        stickyHeight = LayoutUtils.dipToPixels(manager.heightPx, manager.context)
        stickyWidth = LayoutUtils.dipToPixels(manager.widthPx, manager.context)
    }

    private fun initProperties() {
        // threshold, position and stickyMode keep the StickyProperties defaults until
        // setStickyProperties changes them.
        properties = StickyProperties(
            width = manager.widthRatio,
            height = manager.heightRatio,
        )
    }

    private fun setupCloseButton() {
        // One button is created per handler and reused; each setup detaches it from any previous
        // parent first.
        closeButton = CloseButtonLayout.CloseButtonFactory.run {
            createCloseButton(manager, webAdView).apply {
                setOnClickListener { onCloseClicked(it) }
            }
        }
    }

    /**
     * The tracker is told before clearing; clearStickyEffect only queues the restore, so
     * stickyActive is false before the layout is back, and stickyEnabled is reset later by
     * restoreOriginalLayout.
     */
    private fun onCloseClicked(view: View) {
        manager.actionTracker.stickyAdWillBeClosed(manager)
        clearStickyEffect()
        stickyActive = false
    }

    private fun addScrollListener() {
        // Stored so removeScrollListener can detach the same instance from the anchor's observer.
        scrollListener = ViewTreeObserver.OnScrollChangedListener { handleScroll() }.also {
            manager.viewElement?.viewTreeObserver?.addOnScrollChangedListener(it)
        }
    }

    private fun handleScroll() {
        val anchorRect = Rect()
        manager.viewElement?.getHitRect(anchorRect)

        // getLocalVisibleRect overwrites the hit rect; isVisible is null only when
        // containerWrapper is null, so the checks below run whether or not the wrapper is visible.
        val isVisible = containerWrapper?.getLocalVisibleRect(anchorRect)
        if (isVisible != null){
            val toFrame = IntArray(2)
            val fromFrame = IntArray(2)
            // toFrame holds the wrapper's (original slot's) screen position, fromFrame the ad's
            // current screen position.
            containerWrapper?.getLocationOnScreen(toFrame)
            adView?.getLocationOnScreen(fromFrame)

            val ty = toFrame[1]
            if (stickyEnabled && position == "top") {
                // Example: ty 160, density 2, navigation bar 48 gives 256, which is at least an ad
                // height of 250, so the ad unsticks; at ty 100 the sum is 196 and it stays.
                val topYCoord = ty + manager.density * getNavigationBarHeight(manager.context)
                val height = adView!!.height
                if (topYCoord >= height.toFloat()) {
                    clearStickyEffect()
                    stickyActive = false
                    stickyEnabled = false
                }
            }

            val adLeft = toFrame[0]
            val adTop = toFrame[1]
            val adRight = adLeft + (containerWrapper?.width ?: 0)
            val adBottom = adTop + (containerWrapper?.height ?: 0)

            val fLeft = fromFrame[0]
            val fTop = fromFrame[1]
            val fRight = fLeft + (adView?.width ?: 0)
            val fBottom = fTop + (adView?.height ?: 0)

            // Returns when the ad's rectangle touches or overlaps the wrapper's; edges that only
            // meet count as overlap, and the top check above has already run before this return.
            if (fLeft <= adRight && fRight >= adLeft && fTop <= adBottom && fBottom >= adTop) {
                return
            }
            val tly = toFrame[1]
            val fly = fromFrame[1]
            if (stickyEnabled && position == "bottom") {
                val height = LayoutUtils.getAdSize(manager).height
                val adViewHeight = adView!!.height
                if (tly <= height + adViewHeight) {
                    val anchorHeight = anchorMirror!!.height
                    if (anchorHeight > tly) {
                        // Example: wrapper top 600 and ad top 605 differ by 5, so the ad unsticks;
                        // with wrapper top 0 only the 10-pixel test can match.
                        if (abs(tly - fly) <= 10 || tly != 0 && tly < fly) {
                            clearStickyEffect()
                            stickyActive = false
                            stickyEnabled = false
                        }
                    }
                }
            }
        }
    }

    internal fun applyStickyEffect() {
        // When any view is missing nothing happens and nothing is logged.
        if (webAdView != null && containerWrapper != null && adView != null) {
            manager.runOnUiThread { setupVisxAdViewContainer() }
        }
    }

    private fun setupVisxAdViewContainer() {
        decorView = manager.activity?.window?.decorView as? ViewGroup
        anchorMirror = RelativeLayout(manager.context)

        // Without an anchor view the mirror spans the decor height minus the navigation bar
        // height.
        val anchorViewHeight: Int = manager.viewElement?.height ?: run {
            val decorViewHeight = decorView?.height ?: 0
            decorViewHeight - getNavigationBarHeight(manager.context)
        }

        anchorMirror?.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            anchorViewHeight
        )
        decorView?.addView(anchorMirror)
        anchorMirror?.y = IntArray(2).apply {
            // The elvis falls back to the decor view's position only when viewElement is null.
            manager.viewElement?.getLocationInWindow(this) ?: decorView?.getLocationInWindow(this)
        }[1].toFloat()

        anchorMirror?.let { mirror ->
            val session = manager.omSession
            mirror.viewTreeObserver?.addOnGlobalLayoutListener(
                AnchorObstructionListener(
                    mirror,
                    session,
                    FriendlyObstructionPurpose.OTHER,
                    "Transparent Anchor View Mirror for StickyAd",
                ).also { obstructionListener = it }
            )
        }
        // StickyLayoutListener receives this handler; the instance is kept for removal.
        anchorMirror?.viewTreeObserver?.addOnGlobalLayoutListener(StickyLayoutListener(this).also { layoutListener = it })

        // Set up the ad view container
        val containerWrapper = this.containerWrapper
        val adView = this.adView
        val webAdView = this.webAdView
        if (containerWrapper != null && adView != null && anchorMirror != null && webAdView != null) {
            containerWrapper.removeView(adView)
            // The original slot shrinks to a strip of sticky width and 1 pixel height while the ad
            // is away.
            LayoutParamsHelper.setLayoutSize(containerWrapper, stickyWidth, 1)
            // Covers a parent other than the wrapper, from which it was just removed.
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeView(adView)
            }
            anchorMirror?.addView(adView)

            if (closeButton.parent != null) {
                (closeButton.parent as ViewGroup).removeView(closeButton)
            }
            // The close button sits inside the ad container, so it moves with it.
            adView.addView(closeButton)
            LayoutParamsHelper.setLayoutSize(adView, stickyWidth, stickyHeight)
            LayoutParamsHelper.setLayoutSize(webAdView, stickyWidth, stickyHeight)
            // Notifies the creative through an MRAID event that it has become sticky.
            webAdView.runJs("mraid.fireEvent('visxToSticky');")

            // Reached only when every view exists, so a failed setup leaves scroll handling and
            // clearing inactive.
            stickyEnabled = true
        } else {
            logError("VisxAdViewContainer, AnchorViewMirror, VisxContainerWrapperView and/or VisxAdView null", "setupVisxAdViewContainer")
        }

        // Shifts the anchor's scroll offset by one pixel after setup; the log text names the
        // operation as it stands.
        manager.viewElement?.let { anchor ->
            anchor.scrollTo(0, anchor.scrollY + 1)
        } ?: logError("VisxAdSDMManager and/or AnchorView null", "updateCurrentScrollHeight")
    }

    internal fun positionStickyAd() {
        if (anchorMirror == null || adView == null){
            logError("AnchorViewMirror and/or VisxAdViewContainer null", "positionStickyAd")
            return
        }

        Logger2.logEntry(LogTarget.REMOTE_LOGGING, "StickyHandler", "StickyEffectSucces", LogLevel.DEBUG, "positionStickyAd", manager)

        // Bottom placement also applies when position is auto and stickyMode is manual; every
        // other case pins the ad to y 0.
        if (properties.position == "bottom" || position == "bottom" ||
            (properties.position == "auto" && properties.stickyMode == "manual")) {
            val anchorView = manager.viewElement
            if (anchorView is RecyclerView) {
                // Example: mirror measured height 1800 and stickyHeight 250 put the ad at y 1550.
                adView?.y = ((anchorMirror?.measuredHeight ?: 0) - stickyHeight).toFloat()
            } else {
                adView?.y = (LayoutUtils.getAdSize(manager).height - stickyHeight).toFloat()
            }
        } else {
            adView?.y = 0f
        }

        // The vertical position is already applied even when centering is skipped here.
        if (decorView == null || adView == null) {
            logError("VisxAdSDMManager and/or VisxAdViewContainer null", "positionAdContainerCenterHorizontal")
            return
        }

        // Example: decor width 1080 and ad width 728 give x = 352 / 2 = 176.
        val centerX = (decorView?.width?.minus(adView?.width ?: 0) ?: 0) / 2
        adView?.x = centerX.toFloat()
    }

    internal fun setStickyProperties(
        thresh: Int,
        width: Int,
        height: Int,
        position: String,
        stickyMode: String,
    ) {
        // Negative thresholds are ignored; zero is accepted.
        if (thresh >= 0) {
            properties.threshold = thresh
        }

        // Any other position string leaves the previous value in place.
        if (position == "top" || position == "bottom" || position == "auto") {
            properties.position = position
        }

        this.properties.stickyMode = stickyMode

        // width and height act as aspect ratio parts; the sticky width always becomes the full
        // screen width, and the activity must be non-null.
        if (width > 0 && height > 0) {
            val adSize = LayoutUtils.getAdSize(manager)
            val activity = manager.activity!!
            val adjustedWidth = LayoutUtils.pixelsToDips(LayoutUtils.getScreenWidth(activity), manager.context)
            val adHeight = LayoutUtils.pixelsToDips(adSize.height, manager.context)
            // Scale the height by the given aspect ratio when the ad is higher than the screen width
            val adjustedHeight = if (adHeight > adjustedWidth) {
                // Example: screen width 411 dp with ratio 16:9 gives ceil(411 / 16 * 9) =
                // ceil(231.19) = 232 dp.
                ceil(adjustedWidth.toDouble() / width * height).toInt()
            } else {
                adHeight
            }

            properties.width = LayoutUtils.dipToPixels(adjustedWidth, manager.context)
            properties.height = LayoutUtils.dipToPixels(adjustedHeight, manager.context)

            stickyWidth = properties.width
            stickyHeight = properties.height
        } else {
            // Non-positive ratios leave the pixel sizes unchanged.
            Log.i("VISX_SDK --->", "visSetToStickyProperties width and/or height are 0")
        }
    }

    /**
     * The listener field stays set; when the anchor view is null nothing is removed.
     */
    internal fun removeScrollListener() {
        scrollListener?.let { listener ->
            manager.viewElement?.viewTreeObserver?.let { observer ->
                observer.removeOnScrollChangedListener(listener)
            }
        }
    }

    internal fun clearStickyEffect() {
        // Also returns, and logs this as a failure, when the ad is simply not sticky at the
        // moment.
        if (!stickyEnabled || anchorMirror == null || containerWrapper == null || adView == null) {
            logError("VisxAdSDMManager, AnchorViewMirror, VisxContainerWrapperView and/or VisxAdViewContainer null", "clearStickyEffect")
            return
        }

        // With no activity the restore is never queued.
        manager.activity?.runOnUiThread {
            restoreOriginalLayout()
        }
    }

    private fun restoreOriginalLayout() {
        anchorMirror?.removeView(adView)
        anchorMirror?.visibility = View.GONE
        anchorMirror?.invalidate()
        // Listeners are removed from the mirror's observer before the mirror leaves the decor
        // view.
        anchorMirror?.viewTreeObserver?.let { observer ->
            obstructionListener?.let { observer.removeOnGlobalLayoutListener(it) }
            layoutListener?.let { observer.removeOnGlobalLayoutListener(it) }
        }
        obstructionListener = null
        layoutListener = null
        decorView?.removeView(anchorMirror)

        // Covers any parent still left after removal from the mirror.
        if (adView?.parent != null) {
            (adView?.parent as ViewGroup).removeView(adView)
        }
        (adView as ViewGroup).removeView(closeButton)
        containerWrapper?.addView(adView)

        // The wrapper drops the 1-pixel size set during setup.
        LayoutParamsHelper.setLayoutSize(containerWrapper, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        LayoutParamsHelper.setLayoutSize(adView, LayoutUtils.dipToPixels(manager.widthPx, manager.context),
            LayoutUtils.dipToPixels(manager.heightPx, manager.context))
        // Undoes the offset set by positionStickyAd.
        adView?.y = 0f

        containerWrapper?.requestLayout()
        containerWrapper?.invalidate()

        stickyEnabled = false
        // Scroll-triggered clears reach only this notification; the close button path also sends
        // stickyAdWillBeClosed first.
        manager.actionTracker.stickyAdClosed(manager)
    }

    /**
     * Height of the system navigation bar for the current orientation, or 0 if it is not defined.
     */
    private fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        // The android "dimen" name depends on orientation; an identifier of 0 means the resource
        // was not found.
        val identifier = resources.getIdentifier(
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                "navigation_bar_height"
            } else {
                "navigation_bar_height_landscape"
            },
            "dimen",
            "android"
        )
        return if (identifier > 0) resources.getDimensionPixelSize(identifier) else 0
    }

    internal fun logError(message: String, method: String) {
        // Goes to remote logging at NOTICE level, prefixed with "StickyEffectFailed : ".
        Logger2.logEntry(LogTarget.REMOTE_LOGGING, "StickyHandler", "StickyEffectFailed : $message", LogLevel.NOTICE, method, manager)
    }
}
