package com.calsavex.ads.ads.components;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Display.io SDK's viewability measurer: while it tracks a view it samples, every
 * interval ms on the main thread, how many percent of the view are on screen and which edge shows,
 * and tells its listeners.
 */
public class ViewabilityMeasurer {
    public enum POSITION {
        NOT_VISIBLE, FULLY_VISIBLE, TOP_IS_VISIBLE, BOTTOM_IS_VISIBLE
    }

    public interface OnViewabilityChangeListener {
        void onViewabilityChange(int percentage, POSITION position);
    }

    private final long interval;
    private final List<OnViewabilityChangeListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View view;
    private int lastViewability;

    public ViewabilityMeasurer(long interval) {
        this.interval = interval;
    }

    public void addOnViewabilityChangeListener(OnViewabilityChangeListener listener) {
        listeners.add(listener);
    }

    public void track(View view) {
        stopTracking();
        this.view = view;
        handler.post(this::sample);
    }

    public void stopTracking() {
        handler.removeCallbacksAndMessages(null);
        view = null;
    }

    public int getLastViewability() {
        return lastViewability;
    }

    /** Whether the view is shown and some of it is on screen. */
    public static boolean isVisible(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private void sample() {
        if (view == null) return;
        Rect visible = new Rect();
        int area = view.getWidth() * view.getHeight();
        POSITION position = POSITION.NOT_VISIBLE;
        int percentage = 0;
        if (area > 0 && isVisible(view) && view.getGlobalVisibleRect(visible)) {
            percentage = (int) (100L * visible.width() * visible.height() / area);
            if (visible.height() >= view.getHeight()) {
                position = POSITION.FULLY_VISIBLE;
            } else {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                position = visible.top > location[1] ? POSITION.BOTTOM_IS_VISIBLE : POSITION.TOP_IS_VISIBLE;
            }
        }
        lastViewability = percentage;
        for (OnViewabilityChangeListener listener : new ArrayList<>(listeners)) {
            listener.onViewabilityChange(percentage, position);
        }
        if (view != null) handler.postDelayed(this::sample, interval);
    }
}
