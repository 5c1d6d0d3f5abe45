// Stand-in for the FeedAd SDK's one-argument callback.
package com.zalnenor.android.min;

public interface Callback {
    void call(Object value);
}
