// Stand-in for the FeedAd SDK's null helpers.
package com.zalnenor.android.min;

final class NullSafe {
    static void checkNotNull(Object value) {
        if (value == null) throw new NullPointerException();
    }

    static void ifNotNull(Callback callback, Object value) {
        if (value != null) callback.call(value);
    }

    static Object mapOrDefault(Object value, Mapper mapper, Object fallback) {
        return value == null ? fallback : mapper.map(value);
    }
}
