// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): an ad session: registerAdView, c() starts, b() finishes, a() lets go of the views, d(...) adds a
// friendly obstruction. Under Robolectric nothing measures, so a session only keeps its state.
package com.iab.omid.library.yoc.adsession;

import android.util.Log;
import android.view.View;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    public final String adSessionId;
    public WeakReference<View> adView = new WeakReference<>(null);
    public final List<View> obstructions = new ArrayList<>();
    public boolean started;
    public boolean finished;

    public a_2(AdSessionConfiguration configuration, AdSessionContext context, String adSessionId) {
        this.configuration = configuration;
        this.context = context;
        this.adSessionId = adSessionId;
    }

    public void registerAdView(View view) {
        if (!finished) adView = new WeakReference<>(view);
    }

    public void c() {
        if (!finished) started = true;
        Log.i("OMSDK", "session " + adSessionId + " started");
    }

    public void b() {
        finished = true;
        Log.i("OMSDK", "session " + adSessionId + " finished");
    }

    public void a() {
        adView = new WeakReference<>(null);
        obstructions.clear();
    }

    public void d(View view, FriendlyObstructionPurpose purpose, String reason) {
        if (!finished && view != null && !obstructions.contains(view)) obstructions.add(view);
    }
}
