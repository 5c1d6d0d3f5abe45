// Stand-in for the FeedAd SDK's request cycle of a handler.
package com.zalnenor.android.min;

final class CycleState {
    String cycleId;
}
