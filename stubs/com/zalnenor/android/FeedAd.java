// Stand-in for the FeedAd SDK's entry point (com.zalnenor.android.FeedAd), which is not in this build: it keeps the
// publisher token it is initialised with; an interstitial may be requested for a placement once it is initialised, and
// the request answers as FeedAd does when it has no ad for the app, with "no fill" through onError, on the main thread.
package com.zalnenor.android;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public final class FeedAd {
    private static String publisherToken;

    public static void init(Application application, String token) {
        publisherToken = token;
    }

    public static boolean isInitialized() {
        return publisherToken != null;
    }

    public static boolean canRequestAd(String placementId) {
        return isInitialized() && placementId != null && !placementId.isEmpty();
    }

    public static InterstitialAd requestInterstitialAd(Activity activity, String placementId,
            final InterstitialAdRequestListener listener, RequestOptions options) {
        final InterstitialAd ad = new InterstitialAd();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!ad.isCanceled()) listener.onError(new FeedAdError("no fill"));
            }
        });
        return ad;
    }
}
