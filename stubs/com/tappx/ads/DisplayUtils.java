// Stand-in for the Tappx SDK's display helpers (not in this build): dp to pixels at the screen's density.
package com.tappx.ads;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
