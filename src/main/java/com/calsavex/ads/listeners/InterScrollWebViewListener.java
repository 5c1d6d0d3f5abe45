/*
 * Applies interscroller positioning to an ad placed in a scrolling HTML container, driven by
 * view-tree scroll changes. The scroll position comes from the container's parent. The ad's top is
 * the container's Y plus the tops of the views from the ad view up to the container. In reveal
 * mode, while the ad overlaps the viewport and is visible, the ad view is pinned to the viewport
 * top and the header is pushed; otherwise both reset to the offset. In non-reveal mode only the
 * header moves.
 */
package com.calsavex.ads.listeners;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.calsavex.ads.R;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InterscrollerAdInterface;

public final class InterScrollWebViewListener implements ViewTreeObserver.OnScrollChangedListener {
    public static final String FAILED_TO_GET_AD_VIEW = "Failed to get AD view.";
    final private ViewGroup container;
    final private int offset;
    final InterscrollerAdInterface ad;

    public InterScrollWebViewListener(ViewGroup container, int offset, InterscrollerAdInterface ad) {
        this.container = container;
        this.offset = offset;
        this.ad = ad;
    }

    /**
     * True when the ad's top lies between scrollY minus viewHeight and scrollY plus viewHeight.
     * For example, with scrollY 1000, height 800 and top 1500: 1800 >= 1500 and 1000 <= 2300, so
     * the ad overlaps.
     */
    private boolean isOverlapping(int scrollY, int viewHeight, int adViewY) {
        return scrollY + viewHeight >= adViewY && scrollY <= adViewY + viewHeight;
    }

    @SuppressLint("ResourceType")
    @Override
    public void onScrollChanged() {
        ViewGroup htmlContainer = null;
        ViewGroup adView;
        try {
            // A parent that is not a ViewGroup throws a ClassCastException, which is logged and
            // skipped.
            htmlContainer = (ViewGroup) this.container.getParent();
            adView = this.container.findViewById(R.string.dioAdContainerLayout);
        } catch (Exception e) {
            Log.e("DIO_SDK", FAILED_TO_GET_AD_VIEW);
            return;
        }

        if (htmlContainer == null || adView == null || adView.getVisibility() != View.VISIBLE) {
            return;
        }

        int htmlContainerScrollY = htmlContainer.getScrollY();

        // getY includes any translation already applied to the container.
        int adContainerScreenTopEdge = (int) this.container.getY();
        //Get AD view y coordinate
        ViewGroup tmp = adView;

        while (tmp != this.container) {
            try {
                adContainerScreenTopEdge += tmp.getTop();
                tmp = (ViewGroup) tmp.getParent();
            } catch (Exception e) {
                break;
            }
        }

        if (ad.isReveal()) {
            boolean isScrollOverlapping = this.isOverlapping(
                    htmlContainerScrollY,
                    htmlContainer.getHeight(),
                    adContainerScreenTopEdge
            );

            if (isScrollOverlapping && ViewabilityMeasurer.isVisible(adView)) {
                // With scrollY 1000, an ad top of 1500 and an offset of 0, the shift is -500, so
                // the ad view sits at the viewport's top.
                adView.setTranslationY(htmlContainerScrollY - adContainerScreenTopEdge + offset);

                // Using the same numbers, the header moves down by 500, clamped at 0 once the ad
                // reaches the viewport's top. getHeaderLayout must not be null here, as it is used
                // without a check.
                ad.getHeaderLayout().setTranslationY(
                        Math.max(
                                adContainerScreenTopEdge - htmlContainerScrollY - this.offset,
                                0
                        )
                );
                this.invalidateHtmlContent(adView);

            } else {
                // Outside the viewport or when not visible, both views return to the plain offset.
                adView.setTranslationY(offset);
                ad.getHeaderLayout().setTranslationY(offset);
            }

        } else {
            // Moves the header by how far the viewport has scrolled past the ad's top plus offset,
            // never upward.
            ad.getHeaderLayout().setTranslationY(
                    Math.max(
                            htmlContainerScrollY - adContainerScreenTopEdge + this.offset,
                            0
                    )
            );
        }
    }

    private void invalidateHtmlContent(ViewGroup adView) {
        if (this.ad instanceof HtmlAd) {
            try {
                //Invalidate WebView to force it render new content
                ((ViewGroup) adView.getChildAt(0)).invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
