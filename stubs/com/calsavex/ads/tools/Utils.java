package com.calsavex.ads.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.webkit.WebView;

/** Stand-in for the Display.io SDK's small helpers. */
public class Utils {
    /** Whether a WebView implementation is installed (HTML ads need one). */
    public static boolean isWebViewPackageExisted(Context context) {
        try {
            return WebView.getCurrentWebViewPackage() != null || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
        } catch (Exception e) {
            return false;
        }
    }

    /** Free memory of the device in MB. */
    public static long getMemorySizeMB(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem / (1024 * 1024);
    }

    /** The rect moved by -offset: a global visible rect made relative to the view's own origin. */
    public static Rect subsRectOffset(Rect rect, Point offset) {
        Rect result = new Rect(rect);
        result.offset(-offset.x, -offset.y);
        return result;
    }
}
