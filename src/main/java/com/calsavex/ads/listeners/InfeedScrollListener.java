/*
 * Watches a RecyclerView for an in-feed ad at a fixed adapter position. Once that item is the
 * first visible one and its ad view asks for headline mode, the listener locks list touches,
 * scrolls to the item and starts the ad view's headline transformation. When that transformation
 * finishes, moveToDecorView takes the ad view out of the list and places it over the activity
 * window's decor view at the list's vertical offset. A SwipeTouchListener is then attached so the
 * user can swipe the ad away. The listener removes itself after that move, or as soon as the ad
 * view cannot be fetched.
 */
package com.calsavex.ads.listeners;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.ads.ads.supers.InfeedAdInterface;
import com.calsavex.ads.containers.InfeedVideoCoverLayout;

public class InfeedScrollListener extends RecyclerView.OnScrollListener {

    public static final String FAILED_TO_GET_AD_VIEW = "Failed to get AD view.";
    final private int position;
    /**
     * Set once the headline switch starts, so later scroll callbacks neither add more touch
     * listeners nor restart headline mode.
     */
    private boolean headlineApplied;
    final InfeedAdInterface ad;

    public InfeedScrollListener(InfeedAdInterface ad, int position) {
        this.headlineApplied = false;
        this.position = position;
        this.ad = ad;
    }

    /**
     * Only a LinearLayoutManager or a subclass reports a first visible item; any other layout
     * manager yields 0, so the trigger then fires only for an ad at position 0.
     */
    private int findVisiblePosition(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return 0;
    }
    /**
     * Called by SwipeTouchListener after the ad view has been swiped off and removed; the body is
     * empty, so subclasses can override it.
     */
    public void onAdSwipedOut() {}

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        ViewGroup container = null;
        InfeedVideoCoverLayout adView = null;

        try {
            // A null layout manager or a non-ViewGroup item throws here; an item that is not laid
            // out gives null, which is handled below, and the next scroll retries.
            container =  (ViewGroup)recyclerView.getLayoutManager().findViewByPosition(this.position);
        } catch (Exception e) {
            Log.e("DIO_SDK", "Failed to get AD container.");
            return;
        }

        try {
            adView = (InfeedVideoCoverLayout) ad.getView();
        } catch (Exception e) {
            Log.e("DIO_SDK", FAILED_TO_GET_AD_VIEW);
            // Unlike a missing container, a failing ad view is not retried; the listener detaches
            // itself.
            recyclerView.removeOnScrollListener(this);
            return;
        }

        if (container == null || adView == null) {
            return;
        }

        if (
                !adView.isInHeadlineState()
                && adView.isApplyHeadline()
                && findVisiblePosition(recyclerView) == this.position
                && !headlineApplied
        ) {
            // Returning true intercepts every touch, so the user cannot scroll the list, and each
            // touch snaps it back to the ad's position.
            RecyclerView.SimpleOnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    //RecyclerView is locked while in headline mode
                    rv.scrollToPosition(InfeedScrollListener.this.position);
                    return true;
                }
            };
            recyclerView.addOnItemTouchListener(touchListener);

            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), this.position);

            headlineApplied = true;

            InfeedVideoCoverLayout finalAdView = adView;
            ViewGroup finalContainer = container;

            // Registered before goToHeadlineMode so the finish callback is already in place when
            // the transformation starts.
            adView.addOnTransformFinishListener(() -> this.moveToDecorView(recyclerView, touchListener, finalAdView, finalContainer));

            adView.goToHeadlineMode();
        }
    }

    private void moveToDecorView(
            RecyclerView recyclerView,
            RecyclerView.SimpleOnItemTouchListener touchListener,
            InfeedVideoCoverLayout adView,
            ViewGroup container
            ) {
        // Both listeners are removed first, so the list scrolls again and no further onScrolled
        // calls arrive, even when a return below is taken.
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.removeOnScrollListener(this);

        // The RecyclerView's context must be an Activity; otherwise this cast throws.
        ViewGroup decorView = (ViewGroup) ((Activity)recyclerView.getContext()).getWindow().getDecorView();

        if (adView.getParent() == null) return;

        try {
            ((ViewGroup)adView.getParent()).removeView(adView);
            recyclerView.removeView(container);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Adds getTop of the list and of each ancestor up to the decor view, giving the list's top
        // inside the decor view. The loop breaks if a parent is not a ViewGroup or is null.
        float layoutY = 0;
        ViewGroup v = recyclerView;
        while (v != decorView) {

            try {
                layoutY += v.getTop();
                v = (ViewGroup) v.getParent();
            } catch (Exception e) {
                break;
            }

        }


        adView.setY(layoutY);

        if (!adView.isFullWidth()) {
            // Centres a narrower ad view: with a decor width of 1080 and an ad width of 900, the
            // shift is 90. Integer division drops any half pixel.
            adView.setTranslationX((decorView.getWidth() - adView.getWidth()) / 2);
        }

        adView.setZ(1);
        decorView.addView(adView);
        adView.bringToFront();

        // Must come after setY, because SwipeTouchListener records the view's Y when it is
        // constructed.
        SwipeTouchListener swipeTouchListener = new SwipeTouchListener(this, adView);
        adView.setOnTouchListener(swipeTouchListener);
    }
}
