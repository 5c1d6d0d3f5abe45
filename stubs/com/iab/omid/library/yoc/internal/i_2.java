// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): its volume state: the controller, the provider and the observer.
package com.iab.omid.library.yoc.internal;

import com.iab.omid.library.yoc.devicevolume.b_2;
import com.iab.omid.library.yoc.devicevolume.d_2;
import com.iab.omid.library.yoc.devicevolume.e_2;

public final class i_2 {
    public static i_2 f;
    public final e_2 a;
    public final b_2 b;
    public d_2 d;

    public i_2(e_2 a, b_2 b) {
        this.a = a;
        this.b = b;
    }
}
