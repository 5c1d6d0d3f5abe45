/*
 * Lets the user drag an in-feed ad that has been lifted over the decor view upward and dismiss it.
 * On touch down it records the finger's offset, and move events make the view follow the finger
 * upward only. On release it either slides the view off by its own height and closes the ad, or
 * animates it back to the original Y.
 */
package com.calsavex.ads.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calsavex.ads.containers.InfeedVideoCoverLayout;

class SwipeTouchListener implements View.OnTouchListener {

    float touchOffset;
    /**
     * Captured at construction, so the view must already have its final Y.
     */
    final float originalY;
    final InfeedScrollListener scrollListener;
    final Runnable dismissAction;
    final InfeedVideoCoverLayout layout;

    SwipeTouchListener(InfeedScrollListener scrollListener, InfeedVideoCoverLayout layout) {
        this.scrollListener = scrollListener;
        this.layout = layout;
        this.touchOffset = 0;
        this.originalY = layout.getY();
        this.dismissAction = () -> this.dismissLayout(layout);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN: {
                touchOffset = view.getY() - motionEvent.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Rewarded ads cannot be dragged. Since the view follows the finger, the value
                // grows only when the finger moves up: with an offset of -50, a view at Y 300 and
                // a finger at 340, -40 > -50, so the view moves to 290.
                if (scrollListener.ad.isRewarded() || !(touchOffset < view.getY() - motionEvent.getRawY())) break;

                view.animate().y(motionEvent.getRawY() + touchOffset).setDuration(0).start();

                break;
            }
            case MotionEvent.ACTION_UP: {

                // Dismisses once more than half the view has moved above its start: with a height
                // of 400 and an original Y of 200, this needs a Y below 0.
                if (view.getY() + view.getHeight() * 0.5 < originalY) {
                    view.animate()
                        .withEndAction(dismissAction)
                        .y(view.getY() - view.getHeight()).setDuration(250).start();
                } else {
                    view.animate().y(originalY).setDuration(250).start();
                }

                break;
            }
        }
        // Every event is consumed, so touches never reach the views underneath.
        return true;
    }

    /**
     * Removes the view, tells the scroll listener it was swiped out, then closes the ad.
     */
    private void dismissLayout(InfeedVideoCoverLayout layout) {
        ((ViewGroup) layout.getParent()).removeView(layout);

        this.scrollListener.onAdSwipedOut();
        this.scrollListener.ad.close();

    }
}
