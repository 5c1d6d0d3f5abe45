package com.calsavex.ads.ads;

import com.calsavex.ads.mediation.MediatedInterstitial;

import org.json.JSONObject;

/** Stand-in for the Display.io SDK's rewarded video unit: a video interstitial of the rewarded type. */
public class RewardedVideo {
    static AdUnit factory(JSONObject adObj) {
        return AdUnitFactory.createWithMediationCheck(adObj, MediatedInterstitial::new, obj -> {
            Interstitial.InterstitialVideo ad = new Interstitial.InterstitialVideo(obj);
            ad.adUnitType = AdUnitType.REWARDEDVIDEO;
            return ad;
        });
    }
}
