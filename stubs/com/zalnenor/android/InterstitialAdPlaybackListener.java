// Stand-in for the FeedAd SDK's interstitial playback callbacks (com.zalnenor.android.InterstitialAdPlaybackListener).
package com.zalnenor.android;

public interface InterstitialAdPlaybackListener {
    void onOpened();

    void onPlacementComplete();

    void onSkipped();

    void onCanceled();

    void onError(FeedAdError error);
}
