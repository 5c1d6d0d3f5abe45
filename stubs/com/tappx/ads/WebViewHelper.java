// Stand-in for the Tappx SDK's WebView setup (not in this build): scripts and DOM storage on, the view registered.
package com.tappx.ads;

import android.webkit.WebView;

public class WebViewHelper {

    public static void setup(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        WebViewRegistry.add(webView);
    }
}
