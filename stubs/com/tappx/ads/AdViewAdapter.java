// Stand-in for the Tappx SDK's ad view adapter (not in this build): the adapter of each view format, made by create().
package com.tappx.ads;

import android.content.Context;
import android.view.View;

public interface AdViewAdapter {

    static AdViewAdapter create(Context context, AdFormat format) {
        return format == AdFormat.NATIVE ? new NativeAdapter(context) : new BannerAdapter(context);
    }

    void destroy();

    void resume();

    void pause();

    void setMuted(boolean muted);

    void setListener(Listener listener);

    View createView(AdFormat adFormat, String auctionId, ShowInterceptor showInterceptor);

    void trackView(View view, AdGestureDetector gestureDetector);

    interface Listener {

        void onAdLoaded(View view);

        void onAdLoadFailed();

        void onAdClicked();

        void onAdCompleted();

        void onAdClosed();

        void onMuteChanged(boolean muted);
    }

    interface ShowInterceptor {

        boolean shouldShow();
    }
}
