// Stand-in for the Open Measurement SDK (the IAB OM SDK build the display SDK bundles, com.iab.omid.library.smartadserver1):
// the ad's loaded and impression events.
package com.iab.omid.library.smartadserver1.adsession;

import com.iab.omid.library.smartadserver1.adsession.media.VastProperties;

/**
 * Events here are only checked against the session's state and logged, unlike the Open Measurement
 * SDK, which passes them to its measurement scripts.
 */
public final class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        if (session == null) throw new IllegalArgumentException("AdSession is null");
        if (session.hasAdEvents) throw new IllegalStateException("AdEvents already exists for AdSession");
        if (session.finished) throw new IllegalStateException("AdSession is finished");
        session.hasAdEvents = true;
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        session.checkRunning();
        AdSession.log("impression");
    }

    public void loaded() {
        session.checkRunning();
        AdSession.log("loaded");
    }

    public void loaded(VastProperties vastProperties) {
        if (vastProperties == null) throw new IllegalArgumentException("VastProperties is null");
        session.checkRunning();
        AdSession.log("loaded, " + vastProperties);
    }
}
