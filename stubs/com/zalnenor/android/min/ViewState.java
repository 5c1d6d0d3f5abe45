// Stand-in for the FeedAd SDK's state of the ad view: whether it is shown.
package com.zalnenor.android.min;

public final class ViewState {
    private final boolean active;

    public ViewState(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
