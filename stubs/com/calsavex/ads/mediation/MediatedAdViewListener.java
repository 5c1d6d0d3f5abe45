package com.calsavex.ads.mediation;

import android.view.View;

import com.calsavex.ads.exceptions.DIOError;

/** Stand-in for the Display.io SDK's callbacks of a mediated inline ad. */
public interface MediatedAdViewListener {
    void onAdLoaded(View adView);
    void onError(DIOError error);
    void onAdClicked();
    void onAdImpression();
}
