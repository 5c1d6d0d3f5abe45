// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): the screen state it follows.
package com.iab.omid.library.yoc.internal;

import android.content.Context;
import android.os.PowerManager;

public final class b_2 {
    public static final b_2 d = new b_2();
    public boolean screenOn;

    public void a(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        screenOn = power == null || power.isInteractive();
    }
}
