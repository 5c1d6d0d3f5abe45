// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): the screen's window manager and density.
package com.iab.omid.library.yoc.utils;

import android.view.WindowManager;

public final class c_2 {
    public static WindowManager a;
    public static float c;
}
