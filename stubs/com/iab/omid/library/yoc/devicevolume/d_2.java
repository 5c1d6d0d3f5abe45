// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): the observer of system volume changes.
package com.iab.omid.library.yoc.devicevolume;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import com.iab.omid.library.yoc.internal.i_2;

public final class d_2 extends ContentObserver {
    private final Context context;
    private final a_2 source;
    private final i_2 target;

    public d_2(Handler handler, Context context, a_2 source, i_2 target) {
        super(handler);
        this.context = context;
        this.source = source;
        this.target = target;
    }

    @Override
    public void onChange(boolean selfChange) {
        float volume = source.a(context);
        target.b.volume = volume;
        target.a.lastVolume = volume;
    }
}
