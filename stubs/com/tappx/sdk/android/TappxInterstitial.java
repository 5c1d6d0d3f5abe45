// Stand-in for the Tappx SDK's public interstitial (com.tappx.sdk.android.TappxInterstitial), which is not in this
// build. loadAd asks the ad server (AdRequestLoader, format interstitial) and reports loaded, or failed with no fill
// or an error; show() puts the ad in a full screen dialog (shown); a link followed in it is a click, and closing the
// dialog (back) dismisses it.
package com.tappx.sdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tappx.ads.AdException;
import com.tappx.ads.AdFormat;
import com.tappx.ads.AdLoadListener;
import com.tappx.ads.AdRequestLoader;
import com.tappx.ads.AdRequestParams2;
import com.tappx.ads.AdRequester;
import com.tappx.ads.AdView2;
import com.tappx.ads.AdViewFactory;

public class TappxInterstitial {

    private final Activity activity;
    private final String adUnitId;
    private final AdRequestLoader loader = new AdRequestLoader();
    private TappxInterstitialListener listener;
    private boolean autoShow = true;
    private String ad;
    private Dialog dialog;

    public TappxInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setListener(TappxInterstitialListener listener) {
        this.listener = listener;
    }

    public void setAutoShowWhenReady(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void loadAd(AdRequest request) {
        ad = null;
        loader.setListener(new AdLoadListener() {
            @Override
            public void onLoaded(String markup) {
                ad = markup;
                if (listener != null) {
                    listener.onInterstitialLoaded(TappxInterstitial.this);
                }
                if (autoShow) {
                    show();
                }
            }

            @Override
            public void onFailed(AdException error) {
                if (listener != null) {
                    listener.onInterstitialLoadFailed(TappxInterstitial.this, TappxAdError.of(error));
                }
            }
        });
        loader.load(activity, adUnitId, new AdRequestParams2(AdFormat.INTERSTITIAL, request));
    }

    public boolean isReady() {
        return ad != null;
    }

    public void show() {
        if (ad == null) {
            return;
        }
        dialog = present(activity, ad, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialClicked(TappxInterstitial.this);
                }
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onInterstitialDismissed(TappxInterstitial.this);
                }
            }
        });
        ad = null;
        loader.track();
        if (listener != null) {
            listener.onInterstitialShown(this);
        }
    }

    public void destroy() {
        loader.cancel();
        if (dialog != null) {
            dialog.dismiss();
        }
        ad = null;
    }

    /** Shows an ad's markup full screen in a dialog; a followed link runs onClick and opens outside the app. */
    static Dialog present(final Activity activity, String ad, final Runnable onClick,
                          DialogInterface.OnDismissListener onDismiss) {
        AdView2 view = AdViewFactory.getInstance().createAdView(activity);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                onClick.run();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        view.loadDataWithBaseURL(AdRequester.baseUrl(), ad, "text/html", "UTF-8", null);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        return dialog;
    }
}
