// Stand-in for the FeedAd SDK's interstitial request callbacks (com.zalnenor.android.InterstitialAdRequestListener).
package com.zalnenor.android;

public interface InterstitialAdRequestListener {
    void onAdLoaded(InterstitialAdPresenter presenter);

    void onError(FeedAdError error);
}
