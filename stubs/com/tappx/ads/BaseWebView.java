// Stand-in for the Tappx SDK's base WebView (not in this build): a plain WebView.
package com.tappx.ads;

import android.content.Context;
import android.webkit.WebView;

public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
    }
}
