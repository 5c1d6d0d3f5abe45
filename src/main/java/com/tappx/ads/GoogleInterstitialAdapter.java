/*
 * Adapts the Google interstitial loader to the ad adapter contract. The nested factory creates
 * this adapter for interstitial responses. loadAd builds a loader from the provider and forwards
 * the loader's callbacks to the adapter listener. show and destroy delegate to that loader once it
 * exists. Loading needs an Activity context; any other context reports no fill without creating a
 * loader.
 */
package com.tappx.ads;

import android.app.Activity;
import android.content.Context;

import com.tappx.internal.sdk.android.mediation.google.GoogleInterstitialLoader;

public class GoogleInterstitialAdapter extends AdAdapter {
    private final SdkLoaderProvider provider;
    private GoogleInterstitialLoader interstitialLoader;
    private AdapterListener listener;
    private InterstitialAdResponse response;
    
    GoogleInterstitialAdapter(AdSession2 adSession, SdkLoaderProvider sdkLoaderProvider) {
        super(adSession);
        this.provider = sdkLoaderProvider;
    }
    
    /**
     * Narrowing cast: a response of any other type throws ClassCastException here.
     */
    @Override protected long getTimeout(AdResponse response) {
        return getTimeout((InterstitialAdResponse) response);
    }
    
    @Override protected void loadAd(Context context, AdapterListener listener, AdResponse response) {
        loadAd(context, listener, (InterstitialAdResponse) response);
    }

    /**
     * Does nothing if loadAd never created a loader.
     */
    @Override protected void destroy() {
        if (interstitialLoader != null) {
            interstitialLoader.destroy();
        }
    }

    @Override public void show() {
        if (interstitialLoader != null) {
            interstitialLoader.show();
        }
    }

    protected void loadAd(Context context, AdapterListener adapterListener, InterstitialAdResponse response) {
        listener = adapterListener;
        String adUnitId = response.getAdUnitId();
        // Kept so the loaded callback can read the impression id later.
        this.response = response;
        
        // The Google loader needs an Activity, so any other context fails at once as no fill, and
        // interstitialLoader stays null so show and destroy do nothing.
        if (!(context instanceof Activity)) {
            listener.onError(AdError2.NO_FILL);
            return;
        }
        interstitialLoader = provider.createInterstitialLoader();
        interstitialLoader.load((Activity) context, adUnitId, new GoogleInterstitialLoader.Listener() {
            @Override public void onInterstitialFailed(GoogleInterstitialLoader loader) {
                if (listener != null) {
                    listener.onError(AdError2.NO_FILL);
                }
            }
            
            @Override public void onInterstitialLoaded(GoogleInterstitialLoader loader) {
                // The impression is tracked on load, before the listener hears of it.
                getSession().track(GoogleInterstitialAdapter.this.response.getImpressionId());
                if (listener != null) {
                    listener.onLoaded(GoogleInterstitialAdapter.this);
                }
            }
            
            @Override public void onInterstitialShown(GoogleInterstitialLoader loader) {
                if (listener != null) {
                    listener.onShow();
                }
            }
            
            @Override public void onInterstitialDismissed(GoogleInterstitialLoader loader) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
            
            @Override public void onInterstitialClicked(GoogleInterstitialLoader loader) {
                if (listener != null) {
                    listener.onClick();
                }
            }
            
            // Leaving the app is not forwarded to the listener.
            @Override public void onLeaveApplication(GoogleInterstitialLoader loader) {}
        });
    }
    
    protected long getTimeout(InterstitialAdResponse response) {
        long adTimeout = response.getTimeout();
        // Falls back to the base timeout when the response gives zero or less; for example, 0 uses
        // the default while 5000 is returned as is.
        return adTimeout > 0 ? adTimeout : super.getTimeout(response);
    }
    
    public static class InterstitialAdapterFactory implements AdapterFactory {
        private final AdSession2 session;
        private final SdkLoaderProvider provider;
        
        public InterstitialAdapterFactory(AdSession2 adSession, SdkLoaderProvider sdkLoaderProvider) {
            this.session = adSession;
            this.provider = sdkLoaderProvider;
        }
        
        @Override public AdAdapter create() {
            return new GoogleInterstitialAdapter(session, provider);
        }
        
        /**
         * Accepts only interstitial responses, which matches the casts in getTimeout and loadAd.
         */
        @Override public boolean supports(AdResponse adResponse) {
            return adResponse instanceof InterstitialAdResponse;
        }
        
    }
}
