// Stand-in for the FeedAd SDK's source of the host app's details.
package com.zalnenor.android.min;

public interface HostInfo {
    Object snapshot();
}
