// Stand-in for the FeedAd SDK's loaded interstitial (com.zalnenor.android.InterstitialAdPresenter), which shows it.
package com.zalnenor.android;

import android.app.Activity;

public interface InterstitialAdPresenter {
    void show(Activity activity, InterstitialAdPlaybackListener listener, boolean fullscreen);
}
