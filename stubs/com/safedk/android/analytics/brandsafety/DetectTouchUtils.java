// Stand-in for SafeDK's brand-safety touch detection (com.safedk.android.analytics.brandsafety.DetectTouchUtils), which
// is not in this build: it logs which SDK's view or activity got each touch through android.util.Log.
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DetectTouchUtils {

    private static final String TAG = "SafeDK";

    public static void viewOnTouch(String sdkPackage, View view, MotionEvent event) {
        Log.d(TAG, sdkPackage + " view " + view.getClass().getSimpleName() + " touch " + event.getActionMasked());
    }

    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
        Log.d(TAG, sdkPackage + " touch " + MotionEvent.actionToString(event.getAction()));
    }
}
