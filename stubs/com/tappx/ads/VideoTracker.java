// Stand-in for the Tappx SDK's video playback callbacks (not in this build).
package com.tappx.ads;

import android.view.View;

public interface VideoTracker {

    void onStart();

    void onComplete();

    void onStop();

    void addObstruction(View view, ObstructionPurpose purpose);

    void onProgress(float progress);

    void onStateChanged(VideoState state);
}
