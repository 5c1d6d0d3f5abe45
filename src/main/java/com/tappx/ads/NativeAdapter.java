/*
 * Adapts a native ad controller to the generic ad-view adapter contract. createView creates the
 * controller once for the given format, attaches its event listener before load is called, then
 * attaches the mute listener; every call returns the controller's current view. Load, click,
 * completion, failure, close and mute events reach the adapter listener only while one is set, and
 * pause, resume, setMuted and destroy do nothing until a controller exists.
 */
package com.tappx.ads;

import android.content.Context;
import android.view.View;

public class NativeAdapter implements AdViewAdapter {

    private NativeAdController nativeView;
    private AdViewAdapter.Listener listener;

    private final Context context;

    NativeAdapter(Context context) {
        this.context = context;
    }

    private NativeAdController.Listener callbacks =
            new NativeAdController.Listener() {
                @Override
                public void onLoaded(View view) {
                    Logger.debug("");
                    if (listener != null) {
                        // The view passed on is the one the controller reports, not one stored in
                        // this adapter.
                        listener.onAdLoaded(view);
                    }
                }

                @Override
                public void onClicked() {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onCompleted() {
                    if (listener != null) {
                        listener.onAdCompleted();
                    }
                }

                @Override
                public void onFailed() {
                    Logger.debug("");
                    if (listener != null) {
                        listener.onAdLoadFailed();
                    }
                }

                @Override
                public void onClosed() {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }
            };

    private NativeAdController.MuteListener volumeListener =
            new NativeAdController.MuteListener() {
                @Override
                public void onMuteChanged(boolean isMuted) {
                    if (listener != null) {
                        listener.onMuteChanged(isMuted);
                    }
                }
            };

    @Override
    public void pause() {
        if (null != nativeView) {
            nativeView.pause();
        }
    }

    @Override
    public void destroy() {
        if (nativeView != null) {
            // Clears the controller's listener first, then destroys it and drops the reference, so
            // a later createView builds a fresh controller.
            nativeView.setListener((NativeAdController.Listener) null);
            nativeView.destroy();
            nativeView = null;
        }
    }

    @Override
    public void resume() {
        if (null != nativeView) {
            nativeView.resume();
        }
    }

    @Override
    public void trackView(View view, AdGestureDetector gestureDetector) {
    }

    @Override
    public void setMuted(boolean muted) {
        if (nativeView != null) {
            nativeView.setMuted(muted);
        }
    }

    @Override
    public void setListener(AdViewAdapter.Listener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(AdFormat adFormat, String auctionId, AdViewAdapter.ShowInterceptor showInterceptor) {
        Logger.debug("");
        if (nativeView == null) {
            nativeView = new NativeAdController(context, adFormat);
            nativeView.setListener(callbacks);
            nativeView.load(auctionId);
            // Attached only after load has been called, so a mute change reported synchronously
            // inside load would not be forwarded.
            nativeView.setMuteListener(volumeListener);
        }
        return nativeView.getView();
    }
}
