// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): what a session has sent to its web view's script.
package com.iab.omid.library.yoc.publisher;

import android.webkit.WebView;
import java.lang.ref.WeakReference;

public class AdSessionStatePublisher {
    public final String adSessionId;
    private final WeakReference<WebView> webView;
    public long lastTimestamp;
    public int viewHierarchyState;

    public AdSessionStatePublisher(String adSessionId, WebView webView) {
        this.adSessionId = adSessionId;
        this.webView = new WeakReference<>(webView);
    }

    public WebView getWebView() {
        return webView.get();
    }
}
