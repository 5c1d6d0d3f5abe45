// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): a view's visibility and stacking order.
package com.iab.omid.library.yoc.utils;

import android.view.View;

public final class ViewUtils {
    public static boolean isVisible(View view) {
        return view.isShown() && view.getAlpha() > 0f;
    }

    public static float getZOrder(View view) {
        return view.getZ();
    }
}
