/*
 * Loads a full-screen ad through the mediated provider and shows it with the presenter the
 * provider hands back. preload needs a live context, records a load metric, and then asks the
 * provider to create the interstitial. The listener stores the presenter on load, and it passes
 * errors, impressions, clicks, display and dismissal on to this ad's broadcast helpers, the click
 * beacon and eventListener. showAd works only after onAdLoaded has set the presenter and before an
 * impression is marked. render always throws, because the provider draws this ad itself.
 */
package com.calsavex.ads.mediation;

import android.content.Context;
import android.util.Log;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.ads.supers.InterstitialAdInterface;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.exceptions.ErrorLevel;

import org.json.JSONObject;

public class MediatedInterstitial extends MediatedAd implements InterstitialAdInterface {
    /**
     * Null until the provider calls onAdLoaded; showAd checks it before showing.
     */
    MediatedInterstitialAdPresenter presenter;

    public MediatedInterstitial(JSONObject jsonObject) {
        super(jsonObject);
        adUnitType = AdUnitType.INTERSTITIAL;
    }

    @Override
    protected void getScreenScreenCapture(final ScreenCaptureListener listener) {
        // No capture is taken; the listener receives null at once.
        listener.onScreenCaptured(null);
    }

    @Override
    public void render(Context context) throws DioSdkInternalException {
        throw new DioSdkInternalException("Mediated interstitial ad is not supposed to be rendered by DIO SDK", ErrorLevel.ErrorLevelError);
    }

    @Override
    public void preload() {
        // context is a weak reference, so the Context may already have been collected; either case
        // reports a preload error and skips the load metric.
        if (context == null || context.get() == null) {
            broadcastPreloadError(new DIOError(DioErrorCode.ErrorMisc, new Error("Internal error")));
            return;
        }

        callMetricAdLoad();

        mediatedAdProvider.createInterstitial(context.get(), adData, new MediatedInterstitialAdListener() {
            @Override
            public void onAdLoaded(MediatedInterstitialAdPresenter presenter) {
                MediatedInterstitial.this.presenter = presenter;

                broadcastPreloadSuccess();
            }

            @Override
            public void onError(DIOError error) {
                broadcastPreloadError(error);
            }

            @Override
            public void onAdImpression() {
                markImpressed();
            }

            @Override
            public void onAdClicked() {
                // The click beacon fires before the listener is told, even when no listener is
                // set.
                callBeacon(dioClickTrackingBeacon());
                if (eventListener != null) {
                    eventListener.onClicked(MediatedInterstitial.this);
                }
            }

            @Override
            public void onInterstitialDismissed() {
                if (eventListener != null) {
                    try {
                        // Exceptions thrown by the listener's onClosed are logged and swallowed,
                        // so they do not escape the provider's callback.
                        eventListener.onClosed(MediatedInterstitial.this);
                    } catch (Exception e) {
                        Log.e("DIO_SDK", "Failed to execute callback: ", e);
                    }
                }
            }

            @Override
            public void onInterstitialDisplayed() {
                if (eventListener != null) {
                    eventListener.onShown(MediatedInterstitial.this);
                }
            }
        });
    }

    @Override
    public void showAd(Context context) {
        // impressed is set through markImpressed on the provider's impression callback, so a
        // second showAd after an impression fails with onFailedToShow.
        if (impressed) {
            Controller.getInstance().logMessage("Trying to call showAd() on an Ad that was already shown.", Log.VERBOSE, "DIO_SDK");
            if (eventListener != null) {
                eventListener.onFailedToShow(this);
            }
            return;
        }

        if (presenter != null) {
            presenter.showInterstitialAd();
        } else {
            Controller.getInstance().logMessage("The ad wasn't loaded yet or unavailable", Log.VERBOSE, "DIO_SDK");
            if (eventListener != null) {
                eventListener.onFailedToShow(this);
            }
        }
    }
}
