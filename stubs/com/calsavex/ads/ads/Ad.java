package com.calsavex.ads.ads;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.calsavex.ads.Controller;
import com.calsavex.ads.DioInterstitialActivity;
import com.calsavex.ads.DioVideoInterstitialActivity;
import com.calsavex.ads.ads.supers.VideoAd;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.listeners.AdEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Display.io SDK's ad: what an ad answer says of the ad (placement, request,
 * advertiser domains, price, notice URL, creative and campaign ids, the viewability needed for an
 * impression) and its state (loaded, rendered, impressed). showAd opens a full screen ad in the
 * SDK's interstitial activity.
 */
public abstract class Ad {
    protected String placementId;
    protected String requestId;
    protected AdUnitType adUnitType;
    protected AdEventListener eventListener;
    protected final List<String> adomain = new ArrayList<>();
    protected final Double ecpm;
    protected final String nurl;
    protected final String creativeId;
    protected final String campaignId;
    /** The visible percentage at which an inline ad counts as seen */
    protected final int impTrackingInView;
    protected boolean loaded;
    protected boolean impressed;
    protected boolean beenRendered;

    public Ad(JSONObject jObj) {
        placementId = jObj.optString("placementId");
        requestId = jObj.optString("requestId");
        JSONArray domains = jObj.optJSONArray("adomain");
        for (int i = 0; domains != null && i < domains.length(); i++) {
            adomain.add(domains.optString(i));
        }
        ecpm = jObj.has("ecpm") ? jObj.optDouble("ecpm") : null;
        nurl = jObj.optString("nurl", null);
        creativeId = jObj.optString("crid", null);
        campaignId = jObj.optString("cid", null);
        impTrackingInView = jObj.optInt("impTrackingInView", 50);
    }

    public abstract void preload();

    public abstract void close();

    public abstract void updateCTAButtonText(String text);

    public abstract boolean reportUserClick();

    @NonNull
    public abstract String getDescription();

    public abstract String getAdvertiserName();

    public abstract String getAdvertiserClickUrl();

    protected abstract void createAdView(Context context) throws AdViewException;

    /** Pauses the ad while its host leaves the screen. */
    public void leave() {
    }

    /** Resumes the ad when its host comes back. */
    public void reenter() {
    }

    public abstract void toggleSound(boolean state);

    /**
     * Opens a full screen ad in the SDK's activity (video ads in the video one), which renders it.
     * An ad that was shown already, or a second interstitial while one is open, fails to show.
     */
    public void showAd(Context context) {
        if (impressed || !Controller.getInstance().lockInterstitial()) {
            if (eventListener != null) eventListener.onFailedToShow(this);
            return;
        }
        Intent intent = new Intent(context, this instanceof VideoAd ? DioVideoInterstitialActivity.class : DioInterstitialActivity.class);
        intent.putExtra("cmd", "renderAdComponents");
        intent.putExtra("placementId", placementId);
        intent.putExtra("requestId", requestId);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public AdUnitType getAdUnitType() {
        return adUnitType;
    }

    public AdEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public Double getEcpm() {
        return ecpm;
    }

    public String getNurl() {
        return nurl;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public boolean isImpressed() {
        return impressed;
    }

    public boolean hasBeenRendered() {
        return beenRendered;
    }
}
