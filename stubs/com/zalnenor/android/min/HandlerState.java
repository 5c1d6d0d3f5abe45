// Stand-in for the FeedAd SDK's state of a placement handler.
package com.zalnenor.android.min;

public final class HandlerState {
    public final HandlerPhase phase;
    public final boolean flag;

    public HandlerState(HandlerPhase phase, boolean flag) {
        this.phase = phase;
        this.flag = flag;
    }
}
