/*
 * Keeps an interscroller ad in a RecyclerView pinned while its item scrolls past. On each scroll
 * it finds the item at the given position and computes the ad view's top within the list. In
 * reveal mode it translates the ad view and pushes the header down. Otherwise it translates only
 * the header. The listener removes itself once the ad reports that it is disposed.
 */
package com.calsavex.ads.listeners;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.ads.R;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InterscrollerAdInterface;

public final class InterScrollListener extends RecyclerView.OnScrollListener {

    public static final String FAILED_TO_GET_AD_VIEW = "Failed to get AD view.";
    final private int position;
    final InterscrollerAdInterface ad;
    /**
     * Pixel distance from the list's top at which the ad content is held.
     */
    final private int headerOffset;
    public InterScrollListener(int position, int headerOffset, InterscrollerAdInterface ad) {
        this.ad = ad;
        this.headerOffset = headerOffset;
        this.position = position;
    }

    /**
     * Only HTML ads are touched, and the ad view's first child must be a ViewGroup; any failure is
     * printed and ignored.
     */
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

    @SuppressLint("ResourceType")
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (this.ad.isDisposed()) {
            recyclerView.removeOnScrollListener(this);
            return;
        }

        ViewGroup container = null;

        try {
            // A null layout manager or a non-ViewGroup item is caught; the listener stays attached
            // and retries on the next scroll.
            container =  (ViewGroup)recyclerView.getLayoutManager().findViewByPosition(this.position);
        } catch (Exception e) {
            Log.e("DIO_SDK", FAILED_TO_GET_AD_VIEW);
            e.printStackTrace();
            return;
        }
        if (container == null) {
            return;
        }

        if (container.getVisibility() == View.VISIBLE) {
            // Looks the ad layout up by the id that MediatedInlineAd assigns to its FrameLayout,
            // which is why the ResourceType lint is suppressed.
            ViewGroup adView = container.findViewById(R.string.dioAdContainerLayout);

            if (adView == null) {
                Log.e("DIO_SDK", FAILED_TO_GET_AD_VIEW);
                return;
            }

            // Starts from the item's top in the list and adds the top of each view from the ad
            // view up to the item. With an item top of -300, an ad top of 40 and a wrapper top of
            // 10, the result is -250.
            float adViewY = container.getTop();

            //Get AD view y coordinate
            ViewGroup tmp = adView;

            while (tmp != container) {
                try {
                    adViewY += tmp.getTop();
                    tmp = (ViewGroup) tmp.getParent();
                } catch (Exception e) {
                    break;
                }
            }

            View headerLayout = ad.getHeaderLayout();

            // With adViewY at -250 and headerOffset at 100, the ad view is shifted by 350, so it
            // stays drawn 100 pixels below the list's top while the item moves.
            if (ad.isReveal()) {
                //translation = -y + adView offset = (scrollY - adViewY) + offset
                adView.setTranslationY(-adViewY + headerOffset);

                //Invalidate WebView to force it render new content
                this.invalidateHtmlContent(adView);

                if (headerLayout != null) {
                    // Pushes the header down by how far the ad's top is still below headerOffset;
                    // once the ad passes that line, the value clamps to 0.
                    headerLayout.setTranslationY(Math.max(adViewY - this.headerOffset, 0));
                }
            } else {
                if (headerLayout != null) {
                    // Non-reveal mode moves the header only after the ad's top has risen above
                    // headerOffset: with adViewY at -250 and an offset of 100, it moves by 350;
                    // while the ad is lower, it stays at 0.
                    headerLayout.setTranslationY(Math.max(-adViewY + this.headerOffset, 0));
                }
            }
        }
    }

}
