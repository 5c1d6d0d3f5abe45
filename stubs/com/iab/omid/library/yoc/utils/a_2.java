// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): the device's details, read once from the application context.
package com.iab.omid.library.yoc.utils;

import android.content.Context;

public final class a_2 {
    public static String packageName;

    public static void a(Context context) {
        packageName = context.getPackageName();
    }
}
