/*
 * Starts an ad request and keeps its context, unit id and params so track can report on it later
 * with the same request id. load registers whatever listener is set at that moment, so setListener
 * should come first. cancel unregisters the id and stops the requester.
 */
package com.tappx.ads;

import android.content.Context;

public class AdRequestLoader implements AdLoader {
    private AdLoadListener listener;
    private Context context;
    private String adUnitId;
    private AdRequestParams2 params;
    private final AdRequester requester;
    
    /**
     * Stays -1 until load runs, so track or cancel called earlier pass -1.
     */
    private int requestId = -1;
    
    public void setListener(AdLoadListener adLoadListener) {
        this.listener = adLoadListener;
    }
    
    public void track() {
        AdUtils.track(context, adUnitId, params, requestId);
    }
    
    public AdRequestLoader() {
        this(new AdRequester());
    }
    
    AdRequestLoader(AdRequester adRequester) {
        this.requester = adRequester;
    }
    
    public void load(Context context, String adUnitId, AdRequestParams2 adRequestParams) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.params = adRequestParams;
        
        requestId = RequestTracker.register(this.listener);
        
        requester.request(requestId, this, context, adUnitId, listener, adRequestParams);
    }
    
    public void cancel() {
        RequestTracker.unregister(requestId);
        requester.cancel();
    }
}
