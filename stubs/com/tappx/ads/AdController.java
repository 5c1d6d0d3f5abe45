// Stand-in for the Tappx SDK's ad controller base (not in this build). load() starts the subclass's loadAd and fails
// it with TIMEOUT (releasing the ad) when neither loaded nor failed comes within getTimeout().
package com.tappx.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class AdController {

    private static final long DEFAULT_TIMEOUT = 10000;
    private final AdSession2 session;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected AdController(AdSession2 session) {
        this.session = session;
    }

    protected AdSession2 getTracker() {
        return session;
    }

    protected long getTimeout(AdModel ad) {
        return DEFAULT_TIMEOUT;
    }

    protected abstract void loadAd(Context context, Listener listener, AdModel ad);

    protected abstract void release();

    public void load(Context context, final Listener listener, AdModel ad) {
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                release();
                listener.onAdFailed(LoadError.TIMEOUT);
            }
        };
        handler.postDelayed(timeout, getTimeout(ad));
        loadAd(context, new Listener() {
            @Override
            public void onAdLoaded(View view) {
                handler.removeCallbacks(timeout);
                listener.onAdLoaded(view);
            }

            @Override
            public void onAdFailed(LoadError error) {
                handler.removeCallbacks(timeout);
                listener.onAdFailed(error);
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }
        }, ad);
    }

    public interface Listener {

        void onAdLoaded(View view);

        void onAdFailed(LoadError error);

        void onAdClicked();

        void onAdOpened();

        void onAdClosed();
    }

    public interface Factory {

        AdController create();

        boolean supports(AdModel ad);
    }
}
