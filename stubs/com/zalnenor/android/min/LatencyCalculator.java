// Stand-in for the FeedAd SDK's latency measure: milliseconds from the calculator's start to the last tag answer.
package com.zalnenor.android.min;

import android.content.Context;
import android.os.SystemClock;

final class LatencyCalculator {
    private final long start = SystemClock.elapsedRealtime();
    private volatile long latency;

    static LatencyCalculator create(Context context, SdkState state) {
        return new LatencyCalculator();
    }

    void record(Object response) {
        latency = SystemClock.elapsedRealtime() - start;
    }

    long getLatency() {
        return latency;
    }
}
