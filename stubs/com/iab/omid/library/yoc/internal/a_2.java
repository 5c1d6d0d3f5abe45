// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): whether the app is in the foreground.
package com.iab.omid.library.yoc.internal;

import android.content.Context;

public final class a_2 {
    public static final a_2 f = new a_2();
    public Context context;

    public void a(Context context) {
        this.context = context.getApplicationContext();
    }
}
