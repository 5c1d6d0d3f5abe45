// Stand-in for the FeedAd SDK's handle of a requested interstitial.
package com.zalnenor.android;

public interface InterstitialAd {
    void cancel();
}
