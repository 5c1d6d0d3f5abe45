package com.calsavex.ads.tools;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the Display.io SDK's check for a browser that offers Custom Tabs. */
public class CustomTabsHelper {
    public static boolean isCustomTabsSupported(Context context) {
        Intent service = new Intent("android.support.customtabs.action.CustomTabsService");
        return context != null && !context.getPackageManager().queryIntentServices(service, 0).isEmpty();
    }
}
