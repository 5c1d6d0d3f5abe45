// Stand-in for the FeedAd SDK's shared state: host details, event log, lifecycle listeners, playing handlers, service.
package com.zalnenor.android.min;

import com.zalnenor.android.core.FeedAdService;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SdkCore {
    private static final SdkCore INSTANCE = new SdkCore();

    public final SdkState state = new SdkState();
    public final EventLogging eventLogging = new EventLogging();
    public final Set<Object> lifecycleListeners = new CopyOnWriteArraySet<>();
    public final Set<Object> activeHandlers = new CopyOnWriteArraySet<>();
    public FeedAdService service;

    public static SdkCore getInstance() {
        return INSTANCE;
    }
}
