// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): the context the tree walker reads.
package com.iab.omid.library.yoc.internal;

import android.content.Context;
import java.lang.ref.WeakReference;

public final class j {
    public static final j d = new j();
    public WeakReference<Context> a = new WeakReference<>(null);
}
