/*
 * render() needs setView() first. Its attach listener removes itself, so each render gives one
 * open call and at most one countdown. The time left (from the last 100 ms tick) survives
 * activityPaused() and activityResumed(). removeReferences() stops the countdown and drops the
 * listeners and views, so later taps or attaches do nothing.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.Interstitial;

/**
 * Stand-in for the Display.io SDK's ad container: a layout holding the ad's view. It tells its open
 * listener when it is shown; an HTML interstitial's container also shows the close button ("X")
 * after the ad's countdown, tells the close-enabled listener then, and the close listener on a tap.
 */
public class Container {
    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnCloseEnabledListener {
        void onCloseEnabled();
    }

    private RelativeLayout layout;
    private View containedView;
    private AdUnit ad;
    private OnOpenListener onOpenListener;
    private OnCloseListener onCloseListener;
    private OnCloseEnabledListener onCloseEnabledListener;
    private CountDownTimer closeCountdown;
    private long closeRemainingMs;

    public Container(Context context, AdUnit ad) {
        this.ad = ad;
        layout = new RelativeLayout(context);
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public View getContainedView() {
        return containedView;
    }

    public void setView(View view) {
        containedView = view;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void setOnCloseEnabledListener(OnCloseEnabledListener listener) {
        onCloseEnabledListener = listener;
    }

    /** Puts the ad's view into the layout; the open listener hears when the layout is shown. */
    public void render() {
        if (layout == null || containedView == null) return;
        if (containedView.getParent() != null) ((ViewGroup) containedView.getParent()).removeView(containedView);
        layout.addView(containedView);
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                if (onOpenListener != null) onOpenListener.onOpen();
                if (ad instanceof Interstitial.InterstitialHtml) {
                    startCloseCountdown(((Interstitial.InterstitialHtml) ad).getXButtonCountdown() * 1000L);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    private void startCloseCountdown(long ms) {
        closeRemainingMs = ms;
        closeCountdown = new CountDownTimer(ms, 100) {
            @Override
            public void onTick(long remaining) {
                closeRemainingMs = remaining;
            }

            @Override
            public void onFinish() {
                closeCountdown = null;
                closeRemainingMs = 0;
                showCloseButton();
            }
        }.start();
    }

    private void showCloseButton() {
        if (layout == null) return;
        TextView close = new TextView(layout.getContext());
        close.setText("X");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setGravity(Gravity.CENTER);
        close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        int size = AdUnit.getPxToDp(34);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(close, params);
        close.setOnClickListener(v -> {
            if (onCloseListener != null) onCloseListener.onClose();
        });
        if (onCloseEnabledListener != null) onCloseEnabledListener.onCloseEnabled();
    }

    /** The close countdown stops while the activity is paused. */
    public void activityPaused() {
        if (closeCountdown != null) {
            closeCountdown.cancel();
            closeCountdown = null;
        }
    }

    public void activityResumed() {
        if (closeCountdown == null && closeRemainingMs > 0) startCloseCountdown(closeRemainingMs);
    }

    public int getDpFromPx(int px) {
        return Math.round(px / layout.getResources().getDisplayMetrics().density);
    }

    public void removeReferences() {
        activityPaused();
        closeRemainingMs = 0;
        onOpenListener = null;
        onCloseListener = null;
        onCloseEnabledListener = null;
        containedView = null;
        ad = null;
        layout = null;
    }
}
