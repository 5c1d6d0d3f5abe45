// Stand-in for SafeDK's brand-safety click detection (com.safedk.android.analytics.brandsafety.BrandSafetyUtils), which
// is not in this build: it logs which SDK started each click's intent through android.util.Log.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public class BrandSafetyUtils {

    private static final String TAG = "SafeDK";

    public static void detectAdClick(Intent intent, String sdkPackage) {
        Log.d(TAG, sdkPackage + " ad click " + intent);
    }
}
