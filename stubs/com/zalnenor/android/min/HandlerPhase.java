// Stand-in for the FeedAd SDK's phases of a placement handler.
package com.zalnenor.android.min;

public enum HandlerPhase {
    IDLE
}
