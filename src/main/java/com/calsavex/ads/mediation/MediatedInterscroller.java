/*
 * Wraps a mediated ad view as an interscroller. The constructor reads the dwell time from the ad
 * JSON and the reveal, header and background settings from the placement found through the
 * Controller. render stretches the ad layout to fill its parent, pushes the mediated view down
 * when the header shows, and adds a header to the ad layout. For dwell ads it also adds a footer
 * to the container. close collapses the container to zero height and marks the ad disposed, and
 * disableDwell zeroes the dwell time so isDwell turns false.
 */
package com.calsavex.ads.mediation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.ads.Interscroller;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.InterscrollerAdInterface;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.placements.InterscrollerPlacement;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MediatedInterscroller extends MediatedInlineAd implements InterscrollerAdInterface {
    private int backgroundColor;
    private boolean headerVisible;
    private boolean closed = false;
    protected int dwellTime;
    private boolean reveal;
    private RelativeLayout headerLayout;
    private RelativeLayout footerLayout;

    public MediatedInterscroller(JSONObject jsonObject) {
        super(jsonObject);
        adUnitType = AdUnitType.INTERSCROLLER;

        // A missing dwellTime defaults to 0, which makes isDwell false and getHoldPeriod return 0.
        dwellTime = jsonObject.optInt("dwellTime", 0);
        try {
            InterscrollerPlacement placement = (InterscrollerPlacement) Controller.getInstance().getInlineSubPlacement(placementId, AdUnitType.INTERSCROLLER);
            reveal = placement.isReveal();
            headerVisible = placement.isShowHeader();
            backgroundColor = placement.getBackGroundColor();
        } catch (DioSdkException e) {
            reveal = true;
            headerVisible = true;
        }
    }

    public boolean showHeader() {
        return headerVisible;
    }


    @Override
    public ViewabilityMeasurer getViewablityMeasurer() {
        return new ViewabilityMeasurer(1000L);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void render(Context context) throws DioSdkInternalException {
        // Without an ad layout nothing can be shown, so the listener gets onFailedToShow and
        // render returns before context or beenRendered is set.
        if (adLayout == null) {
            if (eventListener != null) {
                eventListener.onFailedToShow(this);
            }
            return;
        }
        this.context = new WeakReference<Context>(context);

        beenRendered = true;

        FrameLayout.LayoutParams adViewLayoutParams = (FrameLayout.LayoutParams) mediatedAdView.getLayoutParams();
        // This leaves room at the top for the header view added below; with no header the margin
        // is 0.
        adViewLayoutParams.topMargin = AdUnit.getPxToDp(showHeader() ? 28 : 0);
        mediatedAdView.setLayoutParams(adViewLayoutParams);

        RelativeLayout.LayoutParams layoutParams;

        // Params that are not RelativeLayout params fail the cast, and fresh full-size params are
        // used instead.
        try {
            layoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
        } catch (Exception e) {
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        layoutParams.setMargins(0, 0, 0, 0);

        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        adLayout.setLayoutParams(layoutParams);

        adLayout.setBackgroundColor(backgroundColor);

        headerLayout = Interscroller.createHeader(getPlacementId(), this.isDwell());
        // Adding at index getChildCount() appends the header after the existing children, so it is
        // drawn above them.
        adLayout.addView(headerLayout, adLayout.getChildCount());

        if (this.isDwell()) {
            footerLayout = Interscroller.createFooter(getPlacementId());
            // The footer goes into the container rather than into adLayout, and only for dwell
            // ads.
            container.getLayout().addView(footerLayout);
        }
    }

    public View getView() {
        return container.getLayout();
    }

    @Override
    public void adjustLayoutSize(int width, int height, boolean strict) {
    }


    public int getWidth() {
        // A width of 0 counts as unset and falls back to 320; getHeight does the same with 480.
        return width == 0 ? 320 : width;
    }

    public int getHeight() {
        return height == 0 ? 480 : height;
    }

    public boolean isDwell() {
        return dwellTime > 0;
    }

    public int getHoldPeriod() {
        return dwellTime;
    }

    public boolean isReveal() {
        return reveal;
    }

    public RelativeLayout getHeaderLayout() {
        return headerLayout;
    }

    public RelativeLayout getFooterLayout() {
        return footerLayout;
    }


    /**
     * Each call adds another progress bar to the container and returns it to the caller.
     */
    public ProgressBar addProgressBar() {
        ProgressBar progressBar = Interscroller.initProgressBar();

        container.getLayout().addView(progressBar);

        return progressBar;
    }

    public boolean isDisposed() {
        return closed;
    }

    public void close() {
        super.close();
        // Setting the height to 0 and calling requestLayout collapses the container in place
        // without removing it from its parent.
        if (container != null && this.getView() != null && this.getView().getLayoutParams() != null) {
            this.getView().getLayoutParams().height = 0;
            this.getView().requestLayout();
        }
        // closed is set even when container is null, so isDisposed reports true after any close.
        closed = true;
    }

    public void disableDwell() {
        // After this, isDwell returns false and getHoldPeriod returns 0, but a footer that was
        // already added stays in place.
        dwellTime = 0;
    }
}
