/*
 * Shows an HTML inline ad. show() creates an ad view for the ad unit, starts its load, and stores
 * the ad's size converted from dp to pixels. Callbacks from the view are forwarded to the
 * controller listener. On load, the stored size is applied as layout params. release() destroys
 * the view.
 */
package com.tappx.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class BannerPresenter {
    private final Context context;
    private InlineAdView adView;
    private AdController.Listener listener;
    private int width;
    private int height;

    /**
     * Calls the listener field directly, so show() must have set it before any callback arrives;
     * viewability changes are dropped.
     */
    final private InlineAdView.Listener adViewListener = new InlineAdView.Listener() {
        @Override
        public void onClosed() {
            listener.onAdClosed();
        }

        @Override
        public void onLoaded(View adView) {
            adView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            listener.onAdLoaded(adView);
        }

        @Override
        public void onViewableChanged(boolean viewable) {

        }

        @Override
        public void onClicked() {
            listener.onAdClicked();
        }

        @Override
        public void onOpened() {
            listener.onAdOpened();
        }

        @Override
        public void onFailed() {
            listener.onAdFailed(LoadError.UNSPECIFIED);
        }
    };

    public BannerPresenter(Context context) {
        this.context = context;
    }

    public void release() {
        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    public void show(HtmlAdModel content, AdController.Listener listener) {
        this.listener = listener;
        String adunitId = content.getAdUnitId();
        this.adView = InlineAdViewFactory.create(this.context, adunitId);
        this.adView.setListener(this.adViewListener);
        this.adView.load(Placement.INLINE, adunitId, null);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        int width = content.getWidth();
        int height = content.getHeight();
        // Converts dp to pixels using display density; for example, 320 dp at density 2.0 gives
        // 640 px. The cast drops any fraction.
        this.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, displaymetrics);
        this.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, displaymetrics);
    }
}
