// Stand-in for the FeedAd SDK's presenter of a loaded interstitial: shows the ad's view over the activity.
package com.zalnenor.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

public final class InterstitialAdPresenter {
    private final StandaloneAdRequestListener.ViewFactory factory;

    InterstitialAdPresenter(StandaloneAdRequestListener.ViewFactory factory) {
        this.factory = factory;
    }

    public void show(Activity activity, InterstitialAdPlaybackListener listener, boolean canSkip) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(canSkip);
        dialog.setOnCancelListener(d -> listener.onCanceled());
        dialog.setContentView(factory.createView(activity, new StandaloneAdPlaybackListener() {
            @Override
            public void onPlacementComplete() {
                dialog.dismiss();
                listener.onPlacementComplete();
            }

            @Override
            public void onError(FeedAdError error) {
                dialog.dismiss();
                listener.onError(error);
            }
        }), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }
}
