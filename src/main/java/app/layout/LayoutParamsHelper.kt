/*
 * Sizes an ad controller's web view and container by writing their layout params. setLayoutSize is
 * the shared step: it edits existing params in place, or creates params when a view has none.
 * updateLayoutSize works out target pixels, either the interstitial rect or the dip size capped by
 * webViewSize, then posts applyLayoutParams to the UI thread, which also makes the container wrap
 * content. updateVisibility either posts resizeToContainer or hides the container.
 */
package app.layout

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import ads.visx.AdWebView
import app.ad.VisxAdContainer
import app.ad.BrandingWrapperView
import app.ad.manager.VisxAdController
import app.layout.LayoutUtils.dipToPixels
import app.layout.LayoutUtils.getInterstitialRect
import ui.dialog.AdState

object LayoutParamsHelper {
    /**
     * A null view is ignored. A view that has no params and is not one of the three listed types
     * is left untouched, because no params object exists to assign.
     */
    fun setLayoutSize(view: ViewGroup?, width: Int, height: Int) {
        if (view != null) {
            var layoutParams = view.layoutParams
            if (layoutParams == null && view is AdWebView) {
                layoutParams = RelativeLayout.LayoutParams(width, height)
            } else if (layoutParams == null && (view is VisxAdContainer || view is BrandingWrapperView)) {
                layoutParams = LinearLayout.LayoutParams(width, height)
            } else if (layoutParams != null) {
                layoutParams.width = width
                layoutParams.height = height
            }
            // Existing params are reassigned through View.setLayoutParams, even when it is the
            // same object, so the new width and height take effect on the next layout.
            if (layoutParams != null) {
                view.layoutParams = layoutParams
            }
        }
    }

    fun updateVisibility(adController: VisxAdController) {
        // Nothing happens unless a dimension equals 1 or the ad is EXPANDED. The web view case
        // takes priority; the container is hidden only when there is no web view.
        if (adController.widthPx == 1
            || adController.heightPx == 1
            || adController.adState == AdState.EXPANDED
        ) {
            if (adController.webView != null) {
                adController.runOnUiThread(Runnable {
                    resizeToContainer(
                        adController
                    )
                })
            } else if (adController.adContainer != null) {
                adController.adContainer?.let {
                    it.visibility = View.GONE
                }
            }
        }
    }

    fun applyLayoutParams(adController: VisxAdController, params: ViewGroup.LayoutParams?) {
        // Does nothing unless both views exist. The -2 passed for the container matches
        // ViewGroup.LayoutParams.WRAP_CONTENT, so the container wraps the web view's new size.
        if (adController.webView != null && adController.adContainer != null) {
            adController.webView?.layoutParams = params
            setLayoutSize(adController.adContainer, -2, -2)
        }
    }

    fun resizeToContainer(adController: VisxAdController) {
        if (adController.adContainer == null) {
            return
        }

        setLayoutSize(adController.adContainer, -2, -2)
        // The web view takes the activity root view's on-screen size. For a non-Activity context
        // the rect is empty, which gives a 0x0 size.
        val rootRect = getInterstitialRect(adController.context)

        setLayoutSize(adController.webView, rootRect.width(), rootRect.height())
    }

    /**
     *Resize the ad to fit on the screen.
     */
    fun updateLayoutSize(adController: VisxAdController) {
        // This params object is mutated below and reaches the view only when applyLayoutParams
        // reassigns it. If the web view or its params are null, the writes are skipped.
        val layoutParams = adController.webView?.layoutParams
        if(adController.isInterstitial){
            val interstitialBound = getInterstitialRect(adController.context)
            layoutParams?.height = interstitialBound.height()
            layoutParams?.width = interstitialBound.width()
        }
        else {
            // widthPx and heightPx are treated as dips here and converted to pixels.
            val w = dipToPixels(adController.widthPx, adController.context)
            val h = dipToPixels(adController.heightPx, adController.context)
            val maxWidth = adController.webViewSize.width
            val maxHeight = adController.webViewSize.height
            var w2: Int
            var h2: Int
            val ratio: Double
            // if either dimension is too large, constrain the ratio
            if (w > maxWidth) {
                // Worked example: w=600, h=400, maxWidth=300, maxHeight=150 gives ratio 0.5,
                // w2=300 and h2=200. The height check then sees 150/400=0.375, which is below 0.5,
                // so w2=225 and h2=150, keeping the 3:2 aspect.
                ratio = maxWidth.toDouble() / w
                w2 = maxWidth
                h2 = (h * ratio).toInt()
            } else {
                ratio = 1.0
                w2 = w
                h2 = h
            }
            // The height cap replaces the width result only when its scale factor is stricter than
            // the one already applied.
            if (h > maxHeight && maxHeight.toDouble() / h < ratio) {
                w2 = (w * (maxHeight.toDouble() / h)).toInt()
                h2 = maxHeight
            }
            // update layout params to contain in screen
            layoutParams?.width = w2
            layoutParams?.height = h2

        }

        // Posted to the UI thread because it changes view params.
        adController.runOnUiThread(Runnable { applyLayoutParams(adController, layoutParams) })
    }


}
