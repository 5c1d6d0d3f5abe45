// Stand-in for the FeedAd SDK's cooldown of a placement: status 0 counts impressions (time is the cooldown's length),
// status 1 is a cooldown that ends at time.
package com.zalnenor.android.min;

public final class CooldownState {
    public final long time;
    public final int maxImpressions;
    public final int impressions;
    public final int status;

    public CooldownState(long time, int maxImpressions, int impressions, int status) {
        this.time = time;
        this.maxImpressions = maxImpressions;
        this.impressions = impressions;
        this.status = status;
    }
}
