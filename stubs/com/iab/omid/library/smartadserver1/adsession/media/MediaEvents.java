// Stand-in for the Open Measurement SDK (the IAB OM SDK build the display SDK bundles, com.iab.omid.library.smartadserver1):
// the video's playback events.
package com.iab.omid.library.smartadserver1.adsession.media;

import android.util.Log;

import com.iab.omid.library.smartadserver1.adsession.AdSession;

public final class MediaEvents {
    private final AdSession session;

    private MediaEvents(AdSession session) {
        this.session = session;
    }

    /**
     * Unlike the OM SDK, creation here does not require NATIVE media events ownership and does not
     * reject a second MediaEvents. Because isStarted is false once a session has finished, a
     * finished session also gets through.
     */
    public static MediaEvents createMediaEvents(AdSession session) {
        if (session == null) throw new IllegalArgumentException("AdSession is null");
        if (session.isStarted()) throw new IllegalStateException("AdSession is started");
        return new MediaEvents(session);
    }

    private void event(String name) {
        if (!session.isStarted()) throw new IllegalStateException("AdSession is not started");
        Log.d("OMID", "media event " + name);
    }

    public void start(float duration, float mediaPlayerVolume) {
        if (duration <= 0) throw new IllegalArgumentException("Invalid Media duration");
        if (mediaPlayerVolume < 0 || mediaPlayerVolume > 1) throw new IllegalArgumentException("Invalid Media volume");
        event("start " + duration + "s volume " + mediaPlayerVolume);
    }

    public void firstQuartile() { event("firstQuartile"); }
    public void midpoint() { event("midpoint"); }
    public void thirdQuartile() { event("thirdQuartile"); }
    public void complete() { event("complete"); }
    public void pause() { event("pause"); }
    public void resume() { event("resume"); }
    public void skipped() { event("skipped"); }

    public void volumeChange(float mediaPlayerVolume) {
        if (mediaPlayerVolume < 0 || mediaPlayerVolume > 1) throw new IllegalArgumentException("Invalid Media volume");
        event("volumeChange " + mediaPlayerVolume);
    }

    public void playerStateChange(PlayerState playerState) {
        if (playerState == null) throw new IllegalArgumentException("PlayerState is null");
        event("playerStateChange " + playerState);
    }

    public void adUserInteraction(InteractionType interactionType) {
        if (interactionType == null) throw new IllegalArgumentException("InteractionType is null");
        event("adUserInteraction " + interactionType);
    }
}
