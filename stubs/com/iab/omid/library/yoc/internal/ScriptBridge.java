// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): calls into the OM script of a session's web view.
package com.iab.omid.library.yoc.internal;

import android.webkit.WebView;
import org.json.JSONArray;

public final class ScriptBridge {
    public static final ScriptBridge instance = new ScriptBridge();

    public void execute(WebView webView, String method, Object... args) {
        if (webView == null) return;
        String script = "javascript: if (window.omidBridge !== undefined) { omidBridge." + method + "("
                + new JSONArray(java.util.Arrays.asList(args)).toString().replaceAll("^\\[|\\]$", "") + ") }";
        webView.post(() -> webView.loadUrl(script));
    }
}
