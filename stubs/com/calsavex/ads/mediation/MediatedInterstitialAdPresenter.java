package com.calsavex.ads.mediation;

/** Stand-in for the Display.io SDK's handle that shows a loaded mediated interstitial. */
public interface MediatedInterstitialAdPresenter {
    void showInterstitialAd();
}
