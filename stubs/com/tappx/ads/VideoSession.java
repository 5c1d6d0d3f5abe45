// Stand-in for the Tappx SDK's video viewability session (not in this build): it keeps the playback's state.
package com.tappx.ads;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class VideoSession {

    private final Map<View, ObstructionPurpose> obstructions = new HashMap<>();
    private boolean started;
    private boolean completed;
    private float progress;
    private VideoState state = VideoState.NORMAL;

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void complete() {
        completed = true;
        progress = 1f;
    }

    public void addObstruction(View view, ObstructionPurpose purpose) {
        obstructions.put(view, purpose);
    }

    public void updateProgress(float progress) {
        this.progress = progress;
    }

    public void changeState(VideoState state) {
        this.state = state;
    }
}
