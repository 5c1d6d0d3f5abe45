/*
 * Adapts video tracker callbacks onto a VideoSession. Start, stop, progress, state changes and
 * obstructions are forwarded unchanged.
 */
package com.tappx.ads;

import android.view.View;

class DelegatingListener extends VideoTrackerBase implements VideoTracker {
    private final VideoSession delegate;

    public DelegatingListener(VideoSession session) {
        this.delegate = session;
    }

    @Override
    public void onStart() {
        this.delegate.start();
    }

    @Override
    public void onComplete() {
        // Reaches the session only while it reports not completed, so repeated onComplete calls
        // complete it once.
        if (!this.delegate.isCompleted()) {
            this.delegate.complete();
        }
    }

    @Override
    public void onStop() {
        this.delegate.stop();
    }

    @Override
    public void addObstruction(View adView, ObstructionPurpose originalVisibility) {
        this.delegate.addObstruction(adView, originalVisibility);
    }

    @Override
    public void onProgress(float progress) {
        // Passes the progress value through as-is, with no range check.
        this.delegate.updateProgress(progress);
    }

    @Override
    public void onStateChanged(VideoState finishType) {
        this.delegate.changeState(finishType);
    }

}
