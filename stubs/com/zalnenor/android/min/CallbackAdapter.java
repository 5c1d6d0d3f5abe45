// Stand-in for the FeedAd SDK's callback wrapper: hands on every value that is not null.
package com.zalnenor.android.min;

final class CallbackAdapter {
    static Callback wrap(Callback callback) {
        return value -> NullSafe.ifNotNull(callback, value);
    }
}
