// Stand-in for the Tappx SDK's loader of Google-mediated interstitials (not in this build). The Google ad service is
// not in this build, so, as it does when it has nothing to give, every load fails (no fill) on the main thread.
package com.tappx.internal.sdk.android.mediation.google;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class GoogleInterstitialLoader {

    public void load(Activity activity, String adUnitId, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialFailed(GoogleInterstitialLoader.this);
            }
        });
    }

    public void show() {
    }

    public void destroy() {
    }

    public interface Listener {

        void onInterstitialFailed(GoogleInterstitialLoader loader);

        void onInterstitialLoaded(GoogleInterstitialLoader loader);

        void onInterstitialShown(GoogleInterstitialLoader loader);

        void onInterstitialDismissed(GoogleInterstitialLoader loader);

        void onInterstitialClicked(GoogleInterstitialLoader loader);

        void onLeaveApplication(GoogleInterstitialLoader loader);
    }
}
