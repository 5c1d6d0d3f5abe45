// Stand-in for the FeedAd SDK's pending interstitial request (com.zalnenor.android.InterstitialAd): a canceled
// request calls back no more.
package com.zalnenor.android;

public class InterstitialAd {
    private boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
