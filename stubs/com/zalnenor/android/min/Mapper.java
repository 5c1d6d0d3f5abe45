// Stand-in for the FeedAd SDK's one-argument function.
package com.zalnenor.android.min;

public interface Mapper {
    Object map(Object value);
}
