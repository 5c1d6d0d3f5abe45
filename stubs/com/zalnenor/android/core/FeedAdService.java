// Stand-in for the FeedAd SDK's playback service: whether it runs, and the playback start and stop it is told of.
package com.zalnenor.android.core;

import android.util.Log;

public class FeedAdService {
    public volatile boolean running;
    public final Controller controller = new Controller();

    public void onPlaybackStopped() {
        Log.d("FeedAd:FeedAdService", "playback stopped");
    }

    public static class Controller {
        public void onPlaybackStarted() {
            Log.d("FeedAd:FeedAdService", "playback started");
        }
    }
}
