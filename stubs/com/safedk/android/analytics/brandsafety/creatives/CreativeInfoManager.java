// Stand-in for SafeDK's creative tracking (com.safedk.android.analytics.brandsafety.creatives), which
// is not in this build: it logs each resource a WebView of an SDK loads and passes responses on unchanged.
package com.safedk.android.analytics.brandsafety.creatives;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class CreativeInfoManager {
	public static void onResourceLoaded(String sdk, WebView view, String url) {
		Log.v("SafeDK", sdk + " resource " + url);
	}

	public static WebResourceResponse onWebViewResponseWithHeaders(String sdk, WebView view, WebResourceRequest request, WebResourceResponse response) {
		return response;
	}
}
