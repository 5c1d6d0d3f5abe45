package com.calsavex.ads.ads;

import com.calsavex.ads.mediation.DisplayManager;

import org.json.JSONObject;

/**
 * Stand-in for the Display.io SDK's ad unit factory: an ad whose "displaymanager" names a mediated
 * network is built by the mediated constructor, any other by the SDK's own.
 */
public class AdUnitFactory {
    public interface Creator {
        AdUnit create(JSONObject adObj);
    }

    public static AdUnit createWithMediationCheck(JSONObject adObj, Creator mediated, Creator own) {
        if (DisplayManager.fromValue(adObj.optString("displaymanager")) != null) {
            return mediated.create(adObj);
        }
        return own.create(adObj);
    }
}
