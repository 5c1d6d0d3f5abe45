// Stand-in for the FeedAd SDK's holder of the playback progress (a PlaybackProgress).
package com.zalnenor.android.min;

public class ProgressHolder extends ObservableValue {
    public ProgressHolder() {
        super(null);
    }
}
