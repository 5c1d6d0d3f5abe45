/*
 * Places an interscroller ad inside a root ViewGroup that is hosted either in a RecyclerView item
 * or inside a WebView. bindTo fetches the ad for the request id. Once the root is attached to a
 * window, it walks up the ancestors to find a RecyclerView, falling back to a WebView, registers a
 * scroll listener there, then renders the ad and adds its view sized to that container. One-shot
 * layout listeners resize the ad when the container first reports a nonzero height. In the
 * RecyclerView case with dwell enabled, a viewability listener holds the list on the ad for a
 * timed period shown by a progress bar, then reveals a footer.
 */
package com.calsavex.ads.containers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.InterscrollerAdInterface;
import com.calsavex.ads.device.DeviceDescriptor;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.listeners.InterScrollListener;
import com.calsavex.ads.listeners.InterScrollWebViewListener;
import com.calsavex.ads.placements.Placement;

public class InterscrollerContainer extends InlineContainer {
    /**
     * When nonzero, overrides every other height source in addAdView; width is never taken from
     * it.
     */
    private int interscrollerHeight;
    private InterscrollerAdInterface adInterface;
    /**
     * Passed by value into each scroll listener at creation, so a new offset only affects
     * listeners created after it is set.
     */
    private int interscrollerOffset = 0;
    private WebView webView;
    private RecyclerView recyclerView;
    /**
     * Both listener fields are kept so a later bind can unregister the previous listener before
     * adding a new one, avoiding duplicate scroll callbacks.
     */
    private ViewTreeObserver.OnScrollChangedListener webViewScrollListener;
    private RecyclerView.OnScrollListener recyclerScrollListener;

    public static final String ERROR_MESSAGE = "Cannot get parent View: ";

    public InterscrollerContainer(@NonNull Placement placement, @NonNull String requestId) {
        super(placement, requestId);
    }

    @Override
    public void bindTo(ViewGroup rootView) {
        super.bindTo(rootView);
        // Clears whatever the root held so the ad view added later is its only child.
        if (rootView.getChildCount() > 0) rootView.removeAllViews();

        try {
            // If the lookup throws, adInterface keeps its previous value, which is null on a first
            // bind, and the check below stops binding.
            adInterface = (InterscrollerAdInterface) placement.getAdRequestById(requestId).getAd();
        } catch (DioSdkException e) {
            String exceptionMessage = e.getMessage() != null ? e.getMessage() : "DioSdkException occurred";
            Log.i("DIO_SDK", exceptionMessage);
        }

        if (adInterface == null) {
            return;
        }

        // Before attachment the ancestor chain may not reach the RecyclerView or WebView yet, so
        // binding is left to the attach listener in that case.
        if (ViewCompat.isAttachedToWindow(rootView)) {
            bindRecyclerView(rootView);
            if (recyclerView == null)
                bindWebView(rootView);
            addAdView(rootView);
        }

        // Removing before adding keeps repeated bindTo calls from registering the same listener
        // twice.
        rootView.removeOnAttachStateChangeListener(attachStateListener);
        rootView.addOnAttachStateChangeListener(attachStateListener);
    }

    /**
     * Repeats the full binding sequence every time the root is attached to a window; detaching
     * does nothing, so listeners already registered stay in place.
     */
    View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewAttachedToWindow(View view) {
            ViewGroup rootView = (ViewGroup) view;

            bindRecyclerView(rootView);
            if (recyclerView == null)
                bindWebView(rootView);

            addAdView(rootView);
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
        }
    };

    public boolean isLandscape(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setInterscrollerHeight(int height) {
        interscrollerHeight = height;
    }

    public void setInterscrollerOffset(int interscrollerOffset) {
        this.interscrollerOffset = interscrollerOffset;
    }

    /**
     * Drops the attach listener and the root's children.
     */
    public void unbindFrom(ViewGroup rootView) {
        if (rootView != null) {
            rootView.removeOnAttachStateChangeListener(attachStateListener);
            rootView.removeAllViews();
        }
    }

    /**
     * Scrolling the WebView by one pixel changes its scroll position, which fires the
     * scroll-changed listener registered in bindWebView without the user scrolling.
     */
    private void nudgeWebView() {
        adView.setVisibility(View.VISIBLE);
        if (webView != null)
            webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 1);
    }

    private void bindWebView(ViewGroup rootView) {
        // the ancestor of rootView that sits directly inside the WebView
        ViewGroup child = rootView;
        // At the top of the hierarchy getParent returns a ViewParent that is not a ViewGroup, so
        // the cast throws and the catch below handles the no-WebView case. For root → FrameLayout
        // → WebView, child ends as the FrameLayout.
        try {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            while (!(parent instanceof WebView)) {
                if (parent == null) {
                    Log.i("DIO_SDK", ERROR_MESSAGE + "WebView");
                    return;
                } else {
                    child = parent;
                    parent = (ViewGroup) parent.getParent();
                }
            }
            webView = (WebView) parent;
        } catch (Exception e) {
            Log.i("DIO_SDK", ERROR_MESSAGE + "WebView");
            return;
        }

        if (webViewScrollListener != null)
            webView.getViewTreeObserver().removeOnScrollChangedListener(webViewScrollListener);
        // The listener receives the WebView's direct child rather than rootView, so it can track
        // the block that actually scrolls inside the WebView.
        webViewScrollListener = new InterScrollWebViewListener(child, interscrollerOffset, adInterface);
        webView.getViewTreeObserver().addOnScrollChangedListener(webViewScrollListener);

        // One-shot listener that matches the ad view to the WebView's size once the WebView has
        // been laid out.
        webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // A disposed ad or a missing view means there is nothing to resize, so the
                // listener removes itself.
                if (adInterface.isDisposed() || adView == null) {
                    webView.removeOnLayoutChangeListener(this);
                    return;
                }
                if (view.getHeight() != 0) {
                    webView.removeOnLayoutChangeListener(this);
                    // Posting defers the resize until after the current layout pass instead of
                    // changing layout params inside it.
                    webView.post(() -> resizeAdView());
                }
            }

            private void resizeAdView() {
                ViewGroup.LayoutParams adViewLayoutParams = adView.getLayoutParams();
                adViewLayoutParams.height = webView.getHeight();
                adViewLayoutParams.width = webView.getWidth();
                adView.setLayoutParams(adViewLayoutParams);
                adInterface.adjustLayoutSize(webView.getHeight(), webView.getWidth(), isLandscape(webView.getContext()));
            }
        });

    }

    /**
     * Computes the ad size, renders the ad if needed, and attaches its view to the container,
     * fading it in when hosted in a WebView.
     */
    private void addAdView(ViewGroup parentViewContainer) {

        if (parentViewContainer.getChildCount() > 0) parentViewContainer.removeAllViews();

        DeviceDescriptor dd = Controller.getInstance().deviceDescriptor;
        Context context = parentViewContainer.getContext();
        int height, width;

        // Height precedence: explicit interscrollerHeight, then RecyclerView height, then WebView
        // height, then screen size. The screen fallback swaps the descriptor's width and height in
        // landscape; for example, 1080×1920 in landscape gives height 1080 and width 1920.
        if (interscrollerHeight != 0) height = interscrollerHeight;
        else if (recyclerView != null && recyclerView.getHeight() != 0) height = recyclerView.getHeight();
        else if (webView != null && webView.getHeight() != 0) height = webView.getHeight();
        else height = this.isLandscape(context) ? dd.getPxWidth() : dd.getPxHeight();

        if (recyclerView != null && recyclerView.getWidth() != 0) width = recyclerView.getWidth();
        else if (webView != null && webView.getWidth() != 0) width = webView.getWidth();
        else width = this.isLandscape(context) ? dd.getPxHeight() : dd.getPxWidth();

        try {
            // Rendering happens only once per ad; later binds only resize and fetch the existing
            // view.
            if (!adInterface.hasBeenRendered()) {
                adInterface.render(context);
            }

            adInterface.adjustLayoutSize(
                    height,
                    width,
                    this.isLandscape(context)
            );

            adView = adInterface.getView();
        } catch (AdViewException e) {
            Log.e("DIO_SDK", "Failed to create Ad View");
        } catch (DioSdkInternalException dioSdkInternalException) {
            dioSdkInternalException.printStackTrace();
        }

        // If rendering failed and no view was obtained, nothing is added.
        if (adView == null) return;

        ViewGroup adViewParent = (ViewGroup) adView.getParent();
        // A View may have only one parent, and addView would throw if the view were still attached
        // to a previous container.
        if (adViewParent != null) adViewParent.removeView(adView);

        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
                width,
                height
        );
        adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(adViewParams);

        if (webView == null) {
            parentViewContainer.addView(adView);
        } else {
            // Starting from invisible with alpha 0 makes the fade below begin from fully
            // transparent.
            adView.setVisibility(View.INVISIBLE);
            //to be sure animation will start from invisible
            adView.setAlpha(0f);

            parentViewContainer.addView(adView);

            adView.setVisibility(View.VISIBLE);

            // After a 100 ms delay, alpha rises from 0 to 1 over 300 ms. The start action ensures
            // visibility and nudges the WebView so its scroll listener positions the ad.
            adView.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .withStartAction(() -> nudgeWebView())
                    .setInterpolator(new DecelerateInterpolator())
                    .setStartDelay(100)
                    .start();

        }
    }

    /**
     * Finds the enclosing RecyclerView and the adapter position of the item holding rootView, then
     * wires scroll, resize and dwell handling to that position.
     */
    private void bindRecyclerView(ViewGroup rootView) {
        int position;
        try {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // the ancestor of rootView that sits directly inside the RecyclerView
            ViewGroup child = rootView;

            while (!(parent instanceof RecyclerView)) {
                if (parent == null) {
                    Log.i("DIO_SDK", ERROR_MESSAGE + "RecyclerView");
                    return;
                } else {
                    child = parent;
                    parent = (ViewGroup) parent.getParent();
                }
            }

            recyclerView = (RecyclerView) parent;
            // Position of the direct RecyclerView child; NO_POSITION when that child is not a
            // laid-out item. The recyclerView field is already set by then, so bindTo still skips
            // bindWebView.
            position = recyclerView.getChildLayoutPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                Log.i("DIO_SDK", ERROR_MESSAGE + "RecyclerView");
                return;
            }
        } catch (Exception e) {
            Log.i("DIO_SDK", ERROR_MESSAGE + "RecyclerView");
            return;
        }

        if (recyclerScrollListener != null)
            recyclerView.removeOnScrollListener(recyclerScrollListener);
        // The listener is built around the fixed item position found above.
        recyclerScrollListener = new InterScrollListener(position, interscrollerOffset, adInterface);
        recyclerView.addOnScrollListener(recyclerScrollListener);

        // Unlike the WebView path, the resize is applied inline within the layout callback, and
        // the listener removes itself after the first nonzero height.
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                if (adInterface.isDisposed() || adView == null) {
                    recyclerView.removeOnLayoutChangeListener(this);
                    return;
                }
                if (view.getHeight() != 0) {
                    ViewGroup.LayoutParams adViewLayoutParams = adView.getLayoutParams();
                    adViewLayoutParams.height = view.getHeight();
                    adViewLayoutParams.width = view.getWidth();

                    adView.setLayoutParams(adViewLayoutParams);
                    adInterface.adjustLayoutSize(view.getHeight(), view.getWidth(), isLandscape(view.getContext()));
                    recyclerView.removeOnLayoutChangeListener(this);
                }
            }
        });
        setupDwell(recyclerView, position);


    }

    /**
     * Does nothing unless the ad has dwell enabled; otherwise it waits for the ad to become fully
     * visible before holding the list.
     */
    private void setupDwell(RecyclerView rv, int itemPosition) {
        if (!adInterface.isDwell()) return;

        adInterface.getViewablityMeasurer().addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
            @Override
            public void onViewabilityChange(int percentsViewable, ViewabilityMeasurer.POSITION position) {
                // Triggers at 99% viewability or when the bottom is visible, and only while dwell
                // is still enabled.
                if ((percentsViewable >= 99 || position == ViewabilityMeasurer.POSITION.BOTTOM_IS_VISIBLE) && adInterface.isDwell()) {
                    RecyclerView.SimpleOnItemTouchListener onItemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
                        @Override
                        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                            // Returning true while dragging routes the drag's touch events to this
                            // listener's empty handler, so the RecyclerView does not scroll during
                            // the hold.
                            return rv.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING;
                        }
                    };

                    rv.addOnItemTouchListener(onItemTouchListener);

                    // Snaps the list back so the ad item is the one shown during the hold.
                    rv.scrollToPosition(itemPosition);

                    ProgressBar progressBar = adInterface.addProgressBar();
                    progressBar.setVisibility(View.VISIBLE);
                    // getHoldPeriod is in seconds; for example, 5 becomes 5000 ms, which is also
                    // the progress bar's maximum.
                    int holdPeriod = adInterface.getHoldPeriod() * 1000;
                    progressBar.setMax(holdPeriod);

                    CountDownTimer countDownTimer;
                    // Ticks every 10 ms; progress shows elapsed time, so 3000 ms remaining out of
                    // 5000 gives progress 2000.
                    countDownTimer = new CountDownTimer(holdPeriod, 10) {
                        @Override
                        public void onTick(long l) {
                            progressBar.setProgress((int) (holdPeriod - l));
                        }

                        @Override
                        public void onFinish() {
                            // On finish, scrolling is unlocked, the bar is hidden, and the footer
                            // is shown and slid up by 28 converted pixels.
                            adInterface.disableDwell();
                            rv.removeOnItemTouchListener(onItemTouchListener);
                            progressBar.setVisibility(View.GONE);
                            adInterface.getFooterLayout().setVisibility(View.VISIBLE);
                            //TODO: replace hardcoded value
                            adInterface.getFooterLayout().animate().translationYBy(-AdUnit.getPxToDp(28)).start();
                            this.cancel();

                            //Hide footerlayout on first scroll of recyclerview after dwell.
                            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);
                                    adInterface.getFooterLayout().setVisibility(View.GONE);
                                    recyclerView.removeOnScrollListener(this);
                                }
                            });
                        }
                    };
                    countDownTimer.start();
                    // Dwell is disabled as soon as the timer starts, so later viewability changes
                    // fail the isDwell check above.
                    adInterface.disableDwell();
                }
            }
        });

    }
}
