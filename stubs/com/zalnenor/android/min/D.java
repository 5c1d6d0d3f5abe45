// Stand-in for the FeedAd SDK's callback type that app/ads/NoOpFeedAdCallback implements: it declares nothing.
package com.zalnenor.android.min;

public interface D {
}
