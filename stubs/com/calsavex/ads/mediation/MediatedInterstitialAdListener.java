package com.calsavex.ads.mediation;

import com.calsavex.ads.exceptions.DIOError;

/** Stand-in for the Display.io SDK's callbacks of a mediated interstitial. */
public interface MediatedInterstitialAdListener {
    void onAdLoaded(MediatedInterstitialAdPresenter presenter);
    void onError(DIOError error);
    void onAdImpression();
    void onAdClicked();
    void onInterstitialDismissed();
    void onInterstitialDisplayed();
}
