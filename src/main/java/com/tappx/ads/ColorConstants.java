/*
 * Holds a shared dim gray color value parsed from its hex string.
 */
package com.tappx.ads;

import android.graphics.Color;

abstract class ColorConstants {
    public static final int DIM_GRAY = Color.parseColor("#696969");
}
