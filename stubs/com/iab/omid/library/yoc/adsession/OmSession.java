// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): an ad session.
// registerAdView, c() starts it (it becomes active for the tree walkers), b() finishes it, a() lets go of its views,
// d(...) adds a friendly obstruction. Under Robolectric nothing measures, so a session only keeps its state.
package com.iab.omid.library.yoc.adsession;

import android.util.Log;
import android.view.View;
import com.iab.omid.library.yoc.internal.SessionRegistry;
import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OmSession {
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    public final String adSessionId;
    public final AdSessionStatePublisher adSessionStatePublisher;
    public WeakReference<View> adViewReference = new WeakReference<>(null);
    public final List<View> obstructions = new ArrayList<>();
    public boolean started;
    public boolean finished;

    public OmSession(AdSessionConfiguration configuration, AdSessionContext context, String adSessionId) {
        this.configuration = configuration;
        this.context = context;
        this.adSessionId = adSessionId;
        adSessionStatePublisher = new AdSessionStatePublisher(adSessionId, context.webView);
        SessionRegistry.instance.allSessions.add(this);
    }

    public void registerAdView(View view) {
        if (!finished) adViewReference = new WeakReference<>(view);
    }

    public void c() {
        if (started || finished) return;
        started = true;
        SessionRegistry.instance.activeSessions.add(this);
        Log.i("OMSDK", "session " + adSessionId + " started");
    }

    public void b() {
        finished = true;
        SessionRegistry.instance.activeSessions.remove(this);
        SessionRegistry.instance.allSessions.remove(this);
        Log.i("OMSDK", "session " + adSessionId + " finished");
    }

    public void a() {
        adViewReference = new WeakReference<>(null);
        obstructions.clear();
    }

    public void d(View view, FriendlyObstructionPurpose purpose, String reason) {
        if (!finished && view != null && !obstructions.contains(view)) obstructions.add(view);
    }
}
