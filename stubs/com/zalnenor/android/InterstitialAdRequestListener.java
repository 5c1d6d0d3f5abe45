// Stand-in for the FeedAd SDK's listener of an interstitial request.
package com.zalnenor.android;

public interface InterstitialAdRequestListener {
    void onAdLoaded(InterstitialAdPresenter presenter);

    void onError(FeedAdError error);
}
