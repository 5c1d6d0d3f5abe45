// Stand-in for SafeDK's touch detection (com.safedk.android.analytics.brandsafety), which is not in
// this build: it writes each touch an SDK's activity reports to the Android log.
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;

public class DetectTouchUtils {
	public static void activityOnTouch(String sdk, MotionEvent event) {
		Log.v("SafeDK", sdk + " touch " + MotionEvent.actionToString(event.getAction()));
	}
}
