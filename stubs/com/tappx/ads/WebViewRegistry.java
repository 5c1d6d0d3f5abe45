// Stand-in for the Tappx SDK's registry of live ad WebViews (not in this build).
package com.tappx.ads;

import android.webkit.WebView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class WebViewRegistry {

    private static final Set<WebView> views = Collections.newSetFromMap(new WeakHashMap<WebView, Boolean>());

    static synchronized void add(WebView webView) {
        views.add(webView);
    }

    public static synchronized void remove(WebView webView) {
        views.remove(webView);
    }
}
