// Stand-in for the Tappx SDK's native ad controller (not in this build): its view is a banner view that loads an ad of
// the given format from the ad server; it reports loaded, failed and clicks, and mute changes.
package com.tappx.ads;

import android.content.Context;
import android.view.View;

public class NativeAdController {

    private final BannerView view;
    private Listener listener;
    private MuteListener muteListener;
    private boolean muted;

    public NativeAdController(Context context, AdFormat format) {
        view = new BannerView(context, true);
        view.format = format;
        view.setListener(new BannerView.Listener() {
            @Override
            public void onLoaded() {
                if (listener != null) {
                    listener.onLoaded(view);
                }
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMuteListener(MuteListener muteListener) {
        this.muteListener = muteListener;
    }

    public void load(String adUnitId) {
        view.load(adUnitId);
    }

    public View getView() {
        return view;
    }

    public void pause() {
        view.onPause();
    }

    public void resume() {
        view.onResume();
    }

    public void setMuted(boolean muted) {
        if (this.muted != muted) {
            this.muted = muted;
            if (muteListener != null) {
                muteListener.onMuteChanged(muted);
            }
        }
    }

    public void destroy() {
        view.destroy();
    }

    public interface Listener {

        void onLoaded(View view);

        void onClicked();

        void onCompleted();

        void onFailed();

        void onClosed();
    }

    public interface MuteListener {

        void onMuteChanged(boolean isMuted);
    }
}
