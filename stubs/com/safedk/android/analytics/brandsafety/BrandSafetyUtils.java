// Stand-in for SafeDK's brand-safety hooks (com.safedk.android.analytics.brandsafety), which are not
// in this build: each hook writes what an SDK reported to the Android log.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class BrandSafetyUtils {
	private static final String TAG = "SafeDK";

	public static void detectAdClick(Intent intent, String sdk) {
		Log.d(TAG, sdk + " ad click: " + intent);
	}

	public static void detectAdClick(Uri uri, String sdk) {
		Log.d(TAG, sdk + " ad click: " + uri);
	}

	public static void onWebViewPageStarted(String sdk, WebView view, String url) {
		Log.d(TAG, sdk + " page started: " + url);
	}

	public static void onWebViewReceivedError(String sdk, WebView view, int errorCode, String description, String failingUrl) {
		Log.d(TAG, sdk + " web error " + errorCode + " " + description + ": " + failingUrl);
	}

	public static void onShouldOverrideUrlLoading(String sdk, WebView view, WebResourceRequest request, boolean handled) {
		Log.d(TAG, sdk + " url loading " + request.getUrl() + (handled ? " handled" : ""));
	}

	public static void onShouldOverrideUrlLoading(String sdk, WebView view, String url, boolean handled) {
		Log.d(TAG, sdk + " url loading " + url + (handled ? " handled" : ""));
	}
}
