/*
 * View that passes its progress to a controller, which draws the bar and anchors this view's
 * layout.
 */
package com.tappx.ads;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

/**
 * Thin progress bar view drawn along the bottom of an anchor view.
 */
public class ProgressView extends View {

    private final ProgressController controller;

    public ProgressView(Context context, int anchorId) {
        super(context);
        // The controller sets this view's id, background and layout params here, so setting layout
        // params later replaces the anchored placement.
        this.controller = new ProgressController(context, this, anchorId);
    }

    public void setProgress(float progress) {
        controller.setProgress(progress);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is first reported to a touch-detection utility and then dispatched normally.
        DetectTouchUtils.viewOnTouch("com.tappx", this, event);
        return super.dispatchTouchEvent(event);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

}
