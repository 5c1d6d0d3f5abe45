// Stand-in for the Open Measurement SDK (Display.io's build), which is not in this app: a session
// over one ad view that logs its start and finish through android.util.Log.
package com.iab.omid.library.displayio.adsession;

import android.util.Log;
import android.view.View;

public class AdSession {
    static final String TAG = "OMSDK";
    private final View adView;
    private boolean started;

    public AdSession(View adView) {
        this.adView = adView;
    }

    public void start() {
        started = true;
        Log.i(TAG, "session started on " + adView);
    }

    public void finish() {
        started = false;
        Log.i(TAG, "session finished on " + adView);
    }

    boolean isStarted() {
        return started;
    }
}
