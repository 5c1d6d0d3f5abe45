// Stand-in for SafeDK's instrumentation logger (com.safedk.android.utils.Logger), which is not in
// this build: it writes its lines to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger
{
	private static final String TAG = "SafeDK";

	public static void d(String message)
	{
		Log.d(TAG, message);
	}
}
