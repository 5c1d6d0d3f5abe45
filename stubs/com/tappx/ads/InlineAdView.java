// Stand-in for the Tappx SDK's inline ad view (not in this build): a banner view loaded as an inline ad, that reports
// to its listener with itself as the loaded view and tells when it turns visible or hidden.
package com.tappx.ads;

import android.content.Context;

public class InlineAdView extends BannerView {

    public InlineAdView(Context context) {
        super(context, true);
    }

    public void setListener(final Listener listener) {
        super.setListener(new BannerView.Listener() {
            @Override
            public void onLoaded() {
                listener.onLoaded(InlineAdView.this);
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }

            @Override
            public void onClicked() {
                listener.onClicked();
            }
        });
        setVisibilityChangedListener(new VisibilityChangedListener() {
            @Override
            public void onVisibleChanged(boolean visible) {
                listener.onViewableChanged(visible);
            }
        });
    }

    public void load(Placement placement, String adUnitId, Object extras) {
        if (placement == Placement.INLINE) {
            setInline();
        }
        load(adUnitId);
    }

    public interface Listener {

        void onClosed();

        void onLoaded(android.view.View adView);

        void onViewableChanged(boolean viewable);

        void onClicked();

        void onOpened();

        void onFailed();
    }
}
