// Stand-in for the Tappx SDK's logger (not in this build): writes to the Android log.
package com.tappx.ads;

import android.util.Log;

public class Logger {

    private static final String TAG = "Tappx";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
