// Stand-in for the FeedAd SDK's supplier of a value.
package com.zalnenor.android.min;

public interface Getter {
    Object get();
}
