// Stand-in for the FeedAd SDK's listener of a shown interstitial.
package com.zalnenor.android;

public interface InterstitialAdPlaybackListener {
    void onOpened();

    void onSkipped();

    void onCanceled();

    void onPlacementComplete();

    void onError(FeedAdError error);
}
