// Stand-in for the FeedAd SDK's property whose value may be missing (app/ads/ValueFallbacks reads it).
package com.zalnenor.android.min;

public interface Z3 {
    Object a();
}
