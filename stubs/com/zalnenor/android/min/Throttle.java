// Stand-in for the FeedAd SDK's throttle: its gate opens once.
package com.zalnenor.android.min;

import java.util.concurrent.atomic.AtomicBoolean;

final class Throttle {
    final Getter gate;

    private Throttle(Getter gate) {
        this.gate = gate;
    }

    static Throttle create() {
        AtomicBoolean open = new AtomicBoolean(true);
        return new Throttle(() -> open.getAndSet(false));
    }
}
