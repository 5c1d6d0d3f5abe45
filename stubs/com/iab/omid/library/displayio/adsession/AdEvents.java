// Stand-in for the Open Measurement SDK (Display.io's build): the loaded and impression events of a
// session, logged through android.util.Log while the session runs.
package com.iab.omid.library.displayio.adsession;

import android.util.Log;

import com.iab.omid.library.displayio.adsession.media.VastProperties;

public class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents(session);
    }

    public void loaded(VastProperties properties) {
        if (session.isStarted()) Log.i(AdSession.TAG, "loaded " + properties);
    }

    public void impressionOccurred() {
        if (session.isStarted()) Log.i(AdSession.TAG, "impression");
    }
}
