// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): the application context it keeps.
package com.iab.omid.library.yoc.internal;

import android.content.Context;

public final class g {
    public static final g b = new g();
    public Context a;
}
