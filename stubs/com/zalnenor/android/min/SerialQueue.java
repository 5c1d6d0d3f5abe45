// Stand-in for the FeedAd SDK's serial queue: runs the posted tasks one after another on the main thread.
package com.zalnenor.android.min;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SerialQueue {
    public final AtomicBoolean active = new AtomicBoolean(true);
    final int id;
    private final Handler handler = new Handler(Looper.getMainLooper());

    SerialQueue(QueueRegistry registry, int id) {
        this.id = id;
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public boolean isActive() {
        return active.get();
    }
}
