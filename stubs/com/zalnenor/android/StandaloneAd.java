// Stand-in for the FeedAd SDK's handle of a requested standalone ad.
package com.zalnenor.android;

public interface StandaloneAd {
    void cancel();
}
