// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): a session's partner and web view.
package com.iab.omid.library.yoc.adsession;

import android.webkit.WebView;

public final class AdSessionContext {
    public final Partner partner;
    public final WebView webView;

    public AdSessionContext(Partner partner, WebView webView) {
        this.partner = partner;
        this.webView = webView;
    }
}
