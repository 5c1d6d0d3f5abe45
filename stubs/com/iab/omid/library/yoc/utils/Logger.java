// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): its error log.
package com.iab.omid.library.yoc.utils;

import android.util.Log;

public final class Logger {
    public static void logError(String message, Exception e) {
        Log.e("OMIDLIB", message, e);
    }
}
