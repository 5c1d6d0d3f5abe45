package com.calsavex.ads.facebookadapter;

import android.content.Context;

import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.mediation.MediatedAdProvider;
import com.calsavex.ads.mediation.MediatedAdViewListener;
import com.calsavex.ads.mediation.MediatedInterstitialAdListener;

import org.json.JSONObject;

/**
 * Stand-in for the Display.io SDK's Facebook Audience Network adapter. That network's SDK is not in
 * this app, so every mediated ad fails to load through the listener, as with no fill.
 */
public class FacebookAdProvider extends MediatedAdProvider {
    public FacebookAdProvider(Context context) {
    }

    private static DIOError unavailable() {
        return new DIOError(DioErrorCode.ErrorLoadingMediationAdProvider, new Error("Facebook Audience Network is not available"));
    }

    @Override
    public void createAdView(Context context, JSONObject adData, MediatedAdViewListener adViewListener) {
        adViewListener.onError(unavailable());
    }

    @Override
    public void createInterstitial(Context context, JSONObject adData, MediatedInterstitialAdListener adViewListener) {
        adViewListener.onError(unavailable());
    }
}
