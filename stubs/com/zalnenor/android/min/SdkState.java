// Stand-in for the FeedAd SDK's host details.
package com.zalnenor.android.min;

import android.os.Build;

public final class SdkState implements HostInfo {
    @Override
    public Object snapshot() {
        return "Android " + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }
}
