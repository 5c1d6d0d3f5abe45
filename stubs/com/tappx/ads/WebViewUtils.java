// Stand-in for the Tappx SDK's WebView helpers (not in this build): pausing a WebView.
package com.tappx.ads;

import android.webkit.WebView;

public class WebViewUtils {

    public static void pause(WebView webView) {
        webView.onPause();
    }
}
