// Stand-in for the FeedAd SDK's playback position and duration, in milliseconds.
package com.zalnenor.android.min;

public final class PlaybackProgress {
    public final int current;
    public final int duration;

    public PlaybackProgress(int current, int duration) {
        this.current = current;
        this.duration = duration;
    }
}
