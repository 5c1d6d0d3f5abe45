// Stand-in for the FeedAd SDK's weak reference holder.
package com.zalnenor.android.min;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public class WeakHolder {
    public final AtomicReference<WeakReference<Object>> ref = new AtomicReference<>();

    public WeakHolder(Object value) {
        if (value != null) ref.set(new WeakReference<>(value));
    }

    public Object get() {
        WeakReference<Object> reference = ref.get();
        return reference == null ? null : reference.get();
    }

    /** A getter of the mapped value, or null while nothing is held. */
    public Getter map(Mapper mapper) {
        return () -> NullSafe.mapOrDefault(get(), mapper, null);
    }
}
