package com.calsavex.ads.ads.components;

import android.content.Context;
import android.webkit.WebView;

/** Stand-in for the Display.io SDK's WebView of ads and end cards, with JavaScript on. */
public class SafeWebView extends WebView {
    public SafeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
