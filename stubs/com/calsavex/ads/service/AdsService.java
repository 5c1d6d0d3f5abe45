package com.calsavex.ads.service;

import com.calsavex.ads.BuildConfig;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.listeners.ResponseListener;
import com.calsavex.ads.network.AbstractRequestTask;
import com.calsavex.ads.network.BaseRequestTask;
import com.calsavex.ads.network.api.AbstractAPI;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;

/**
 * Stand-in for the Display.io SDK's ad service: posts requests to the ad server's endpoints and
 * builds the ad unit of an answer ({"ad": {...}}) for the placement and the answer's request id.
 */
public class AdsService {
    public static void requestAd(JSONObject body, ResponseListener listener) {
        post(BuildConfig.AD_ENDPOINT, body, listener);
    }

    /** Posts the body to Controller.uri + endPoint; the JSON answer, or the failure, goes to the listener on the main thread. */
    public static void post(String endPoint, JSONObject body, ResponseListener listener) {
        new AbstractAPI(endPoint) {
            @Override
            public AbstractRequestTask buildTask(Request request, ResponseListener responseListener) {
                return new BaseRequestTask(request, responseListener);
            }
        }.makeRequest(body, listener);
    }

    /** The ad unit of the answer's "ad" object for that placement, or null when there is none or its type is unknown. */
    public static AdUnit createAd(JSONObject response, String placementId) {
        JSONObject ad = response.optJSONObject("ad");
        if (ad == null) return null;
        try {
            ad.put("placementId", placementId);
            ad.put("requestId", response.optString("requestId"));
        } catch (JSONException e) {
            return null;
        }
        return AdUnit.factory(ad);
    }
}
