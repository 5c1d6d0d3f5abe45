package com.calsavex.ads.request;

import androidx.annotation.NonNull;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.listeners.AdRequestListener;
import com.calsavex.ads.listeners.ResponseListener;
import com.calsavex.ads.service.AdsService;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Display.io SDK's ad request of a placement. requestAd() sends the OpenRTB body
 * (impression, app, device, user, regs, source) to the ad server; an answer with an ad is preloaded
 * and handed to onAdReceived, no fill (HTTP 204 or no ad) gives onNoAds, anything else onFailedToLoad.
 */
public class AdRequest {
    protected String id;
    protected String placementId;
    protected AdUnit ad;
    protected AdRequestListener adRequestListener;
    protected boolean wasRequested;
    String contentUrl;
    Integer yob;
    String userId;
    Gender gender;
    String keywords;

    public AdRequest(String placementId) {
        this.placementId = placementId;
        this.id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public AdUnit getAd() {
        return ad;
    }

    public AdRequestListener getAdRequestListener() {
        return adRequestListener;
    }

    public void setAdRequestListener(AdRequestListener adRequestListener) {
        this.adRequestListener = adRequestListener;
    }

    public void requestAd() {
        if (wasRequested) {
            adRequestListener.onNoAds(new DIOError(DioErrorCode.ErrorLoadingProviderMoreThanOnce, new Error("Ad request has been used, create another ad request")));
            return;
        }
        wasRequested = true;
        AdsService.requestAd(body(), new ResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    response.put("requestId", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ad = AdsService.createAd(response, placementId);
                internalLoadAd();
            }

            @Override
            public void onError(DIOError error) {
                if (error.getErrorCode() == DioErrorCode.ErrorNoDataInResponse) {
                    adRequestListener.onNoAds(error);
                } else {
                    adRequestListener.onFailedToLoad(error);
                }
            }
        });
    }

    /** Preloads the ad of the answer and reports it; an answer without an ad is no fill. */
    protected void internalLoadAd() {
        if (ad == null) {
            adRequestListener.onNoAds(new DIOError(DioErrorCode.ErrorNoDataInResponse, new Error("No ad in response")));
            return;
        }
        ad.setRequestId(id);
        ad.addPreloadListener(new AdUnit.OnPreloadListener() {
            @Override
            public void onLoaded() {
                adRequestListener.onAdReceived(ad);
            }

            @Override
            public void onError(DIOError e) {
                adRequestListener.onFailedToLoad(e);
            }
        });
        ad.preload();
    }

    /** The OpenRTB bid request of this placement, with the stored consent and the targeting set on the builder. */
    @NonNull
    public JSONObject body() {
        Controller controller = Controller.getInstance();
        JSONObject body = new JSONObject();
        try {
            UserData user = UserData.fromJson(null);
            user.userId = userId;
            user.yearOfBirth = yob;
            user.gender = gender;
            user.keywords = keywords;

            JSONObject app = new JSONObject();
            app.put("id", controller.getAppId());
            app.put("bundle", controller.getContext().getPackageName());
            if (contentUrl != null) app.put("content", new JSONObject().put("url", contentUrl));

            body.put("id", id);
            body.put("imp", new JSONArray().put(new ImpData(placementId).body()));
            body.put("app", app);
            body.put("device", new DeviceData().body());
            body.put("user", user.body());
            body.put("regs", RegsData.fromJson(null).body());
            body.put("source", new SourceData().body());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
