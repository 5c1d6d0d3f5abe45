/*
 * Wraps a ready-made OpenRTB payload as a one-shot ad request. init parses the string with
 * ORTBParser, keeps the parsed object, adopts its "requestId" as the request id and reports the
 * outcome to the listener. requestAd then builds the ad from that object through AdsService and
 * starts loading it. init has to succeed before requestAd, and requestAd loads at most once per
 * instance.
 */
package com.calsavex.ads.request;

import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.listeners.OnParseCompletionListener;
import com.calsavex.ads.service.AdsService;
import com.calsavex.ads.tools.ORTBParser;

import org.json.JSONObject;

public class ORTBRequest extends AdRequest {

    public interface OnORTBRequestInitListener {
        void onOnORTBRequestInitialized(DIOError e);
    }

    private JSONObject ortbObject;

    public ORTBRequest(String placementId) {
        super(placementId);
    }

    public void init(String data, final OnORTBRequestInitListener listener) {
        ORTBParser.parse(data, new OnParseCompletionListener() {
            @Override
            public void onParseFailed(DIOError e) {
                // Clears any object left by an earlier successful init, so a later requestAd
                // reports missing data.
                ORTBRequest.this.ortbObject = null;
                listener.onOnORTBRequestInitialized(e);
            }

            @Override
            public void onParseSuccess(JSONObject jsonOrtb) {
                ORTBRequest.this.ortbObject = jsonOrtb;
                String requestIdFromJson = jsonOrtb.optString("requestId");
                // An absent or empty "requestId" leaves the existing id in place.
                if (!requestIdFromJson.isEmpty()) {
                    ORTBRequest.this.id = requestIdFromJson;
                }
                listener.onOnORTBRequestInitialized(null);
            }
        });
    }

    @Override
    public void requestAd() {
        // The reuse check comes before the data check, so a request already used reports
        // ErrorLoadingProviderMoreThanOnce even if a later init failed and cleared its data.
        if (wasRequested) {
            adRequestListener.onNoAds(new DIOError(DioErrorCode.ErrorLoadingProviderMoreThanOnce, new Error("Ad request has been used, create another ad request")));
            return;
        }
        if (ortbObject == null) {
            adRequestListener.onNoAds(new DIOError(DioErrorCode.ErrorParsing, new Error("Ad data is missed")));
            return;
        }

        // Set before the ad is created, so any further call is rejected even if loading fails.
        wasRequested = true;
        ad = AdsService.createAd(ortbObject, getPlacementId());
        internalLoadAd();
    }
}
