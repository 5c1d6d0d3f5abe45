// Stand-in for the Tappx SDK's full screen adapter base (not in this build). load() starts the subclass's loadAd and
// fails it with TIMEOUT (destroying the ad) when neither loaded nor an error comes within getTimeout().
package com.tappx.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class AdAdapter {

    private static final long DEFAULT_TIMEOUT = 10000;
    private final AdSession2 session;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected AdAdapter(AdSession2 session) {
        this.session = session;
    }

    protected AdSession2 getSession() {
        return session;
    }

    protected long getTimeout(AdResponse response) {
        return DEFAULT_TIMEOUT;
    }

    protected abstract void loadAd(Context context, AdapterListener listener, AdResponse response);

    protected abstract void destroy();

    public abstract void show();

    public void load(Context context, final AdapterListener listener, AdResponse response) {
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                destroy();
                listener.onError(AdError2.TIMEOUT);
            }
        };
        handler.postDelayed(timeout, getTimeout(response));
        loadAd(context, new AdapterListener() {
            @Override
            public void onLoaded(AdAdapter adapter) {
                handler.removeCallbacks(timeout);
                listener.onLoaded(adapter);
            }

            @Override
            public void onError(AdError2 error) {
                handler.removeCallbacks(timeout);
                listener.onError(error);
            }

            @Override
            public void onShow() {
                listener.onShow();
            }

            @Override
            public void onDismiss() {
                listener.onDismiss();
            }

            @Override
            public void onClick() {
                listener.onClick();
            }
        }, response);
    }
}
