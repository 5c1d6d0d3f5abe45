// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): the ad sessions: every one made, and those started and not finished.
package com.iab.omid.library.yoc.internal;

import com.iab.omid.library.yoc.adsession.OmSession;
import java.util.ArrayList;
import java.util.List;

public final class SessionRegistry {
    public static final SessionRegistry instance = new SessionRegistry();
    public final List<OmSession> allSessions = new ArrayList<>();
    public final List<OmSession> activeSessions = new ArrayList<>();
}
