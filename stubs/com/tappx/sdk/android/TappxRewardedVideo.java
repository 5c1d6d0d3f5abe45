// Stand-in for the Tappx SDK's public rewarded video (com.tappx.sdk.android.TappxRewardedVideo), which is not in this
// build. loadAd asks the ad server (AdRequestLoader, format rewarded) and reports loaded, or failed with no fill or an
// error; show() puts the ad in a full screen dialog (start); a link followed in it is a click, and closing the dialog
// (back) completes the video and closes it.
package com.tappx.sdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.tappx.ads.AdException;
import com.tappx.ads.AdFormat;
import com.tappx.ads.AdLoadListener;
import com.tappx.ads.AdRequestLoader;
import com.tappx.ads.AdRequestParams2;

public class TappxRewardedVideo {

    private final Activity activity;
    private final String adUnitId;
    private final AdRequestLoader loader = new AdRequestLoader();
    private TappxRewardedVideoListener listener;
    private String ad;
    private Dialog dialog;

    public TappxRewardedVideo(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setListener(TappxRewardedVideoListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        ad = null;
        loader.setListener(new AdLoadListener() {
            @Override
            public void onLoaded(String markup) {
                ad = markup;
                if (listener != null) {
                    listener.onRewardedVideoLoaded(TappxRewardedVideo.this);
                }
            }

            @Override
            public void onFailed(AdException error) {
                if (listener != null) {
                    listener.onRewardedVideoLoadFailed(TappxRewardedVideo.this, TappxAdError.of(error));
                }
            }
        });
        loader.load(activity, adUnitId, new AdRequestParams2(AdFormat.REWARDED, request));
    }

    public boolean isReady() {
        return ad != null;
    }

    public void show() {
        if (ad == null) {
            return;
        }
        dialog = TappxInterstitial.present(activity, ad, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoClicked(TappxRewardedVideo.this);
                }
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onRewardedVideoCompleted(TappxRewardedVideo.this);
                    listener.onRewardedVideoClosed(TappxRewardedVideo.this);
                }
            }
        });
        ad = null;
        loader.track();
        if (listener != null) {
            listener.onRewardedVideoStart(this);
        }
    }

    public void destroy() {
        loader.cancel();
        if (dialog != null) {
            dialog.dismiss();
        }
        ad = null;
    }
}
