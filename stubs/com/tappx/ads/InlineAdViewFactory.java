// Stand-in for the Tappx SDK's inline view factory (not in this build).
package com.tappx.ads;

import android.content.Context;

public class InlineAdViewFactory {

    public static InlineAdView create(Context context, String adUnitId) {
        return new InlineAdView(context);
    }
}
