// Stand-in for the FeedAd SDK's logger: logs through android.util.Log under "FeedAd:<tag>" while enabled.
package com.zalnenor.android.min;

import android.util.Log;

public final class SdkLog {
    public static boolean enabled;

    public static void d(String tag, String message) {
        if (enabled) Log.d("FeedAd:" + tag, message);
    }

    public static void i(String tag, String message) {
        if (enabled) Log.i("FeedAd:" + tag, message);
    }

    public static void w(String tag, String message) {
        if (enabled) Log.w("FeedAd:" + tag, message);
    }
}
