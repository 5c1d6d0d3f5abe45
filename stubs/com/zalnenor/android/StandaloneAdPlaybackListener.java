// Stand-in for the FeedAd SDK's listener of a shown standalone ad.
package com.zalnenor.android;

public interface StandaloneAdPlaybackListener {
    void onPlacementComplete();

    void onError(FeedAdError error);
}
