package com.calsavex.ads.ads.supers;

import android.content.Context;

/** Stand-in for the Display.io SDK's type of full screen ads: the app shows one with showAd. */
public interface InterstitialAdInterface {
    void showAd(Context context);
}
