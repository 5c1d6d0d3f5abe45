// Stand-in for the Tappx SDK's full screen ad view (not in this build): an ad WebView; debug mode lets tools inspect
// its pages.
package com.tappx.ads;

import android.content.Context;

public class AdView2 extends AdWebView {

    public AdView2(Context context, boolean isDebug) {
        super(context);
        setWebContentsDebuggingEnabled(isDebug);
    }
}
