// Stand-in for the Open Measurement SDK (the IAB OM SDK build the display SDK bundles, com.iab.omid.library.smartadserver1):
// one measurement session: the ad view it watches, its friendly obstructions, started and finished.
package com.iab.omid.library.smartadserver1.adsession;

import android.util.Log;
import android.view.View;

import com.iab.omid.library.smartadserver1.Omid;

import java.util.ArrayList;
import java.util.List;

public class AdSession {
    final AdSessionConfiguration configuration;
    private View adView;
    private final List<View> obstructions = new ArrayList<>();
    boolean started;
    boolean finished;
    boolean hasAdEvents;

    private AdSession(AdSessionConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * The context is only checked for null and is then dropped. The session keeps just the
     * configuration.
     */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) throw new IllegalStateException("Method called before OM SDK activation");
        if (configuration == null || context == null) throw new IllegalArgumentException("Configuration or context is null");
        return new AdSession(configuration);
    }

    public void registerAdView(View view) {
        if (!finished) adView = view;
    }

    /**
     * The purpose and detailedReason are ignored. Only the view is stored, once.
     */
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (view == null) throw new IllegalArgumentException("FriendlyObstruction is null");
        if (!finished && !obstructions.contains(view)) obstructions.add(view);
    }

    public void start() {
        if (started) return;
        started = true;
        log("session started, " + configuration.creativeType);
    }

    public void finish() {
        if (finished) return;
        finished = true;
        adView = null;
        obstructions.clear();
        log("session finished");
    }

    public boolean isStarted() {
        return started && !finished;
    }

    void checkRunning() {
        if (!started) throw new IllegalStateException("AdSession is not started");
        if (finished) throw new IllegalStateException("AdSession is finished");
    }

    static void log(String message) {
        Log.d("OMID", message);
    }
}
