// Stand-in for the FeedAd SDK's entry point, with the members its callers use: placement ids, the cooldowns, and an
// interstitial request, which runs through the SDK's StandaloneHandler and shows the ad's view full screen.
package com.zalnenor.android;

import android.content.Context;

import com.zalnenor.android.min.CooldownStore;
import com.zalnenor.android.min.RequestContext;
import com.zalnenor.android.min.StandaloneHandler;

public final class FeedAd {
    /** The cooldowns of every placement of the app */
    public static final CooldownStore cooldowns = new CooldownStore();

    private FeedAd() {
    }

    /** A placement id is a non-empty word of letters, digits, '-', '_' and '.'. */
    public static boolean validatePlacementId(String placementId) {
        return placementId != null && placementId.matches("[A-Za-z0-9_.-]+");
    }

    public static boolean canRequestAd(String placementId) {
        return validatePlacementId(placementId) && !cooldowns.isCooldownActive(placementId);
    }

    public static InterstitialAd requestInterstitialAd(Context context, String placementId,
                                                       InterstitialAdRequestListener listener, RequestOptions options) {
        StandaloneHandler handler = new StandaloneHandler(context, placementId, cooldowns, new StandaloneAdRequestListener() {
            @Override
            public void onAdLoaded(ViewFactory factory) {
                listener.onAdLoaded(new InterstitialAdPresenter(factory));
            }

            @Override
            public void onError(FeedAdError error) {
                listener.onError(error);
            }
        }, new RequestContext(), options, new FeedAdSdkOptions());
        return handler::cancel;
    }
}
