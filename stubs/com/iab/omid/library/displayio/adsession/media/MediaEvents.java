// Stand-in for the Open Measurement SDK (Display.io's build): the media events of a session,
// logged through android.util.Log.
package com.iab.omid.library.displayio.adsession.media;

import android.util.Log;

import com.iab.omid.library.displayio.adsession.AdSession;

public class MediaEvents {
    private MediaEvents() {
    }

    public static MediaEvents createMediaEvents(AdSession session) {
        return new MediaEvents();
    }

    public void adUserInteraction(InteractionType type) {
        Log.i("OMSDK", "user interaction " + type);
    }
}
