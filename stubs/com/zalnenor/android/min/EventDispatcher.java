// Stand-in for the FeedAd SDK's event dispatcher: hands events to the event log, and full tag answers to its listeners.
package com.zalnenor.android.min;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

final class EventDispatcher {
    final List<Callback> responseListeners = new CopyOnWriteArrayList<>();
    private final EventLogging eventLogging;
    final BiFunction<Object, Object, Object> adBuilder;
    final Getter sdkOptions;

    EventDispatcher(EventLogging eventLogging, SdkState state, BiFunction<Object, Object, Object> adBuilder, Getter sdkOptions) {
        this.eventLogging = eventLogging;
        this.adBuilder = adBuilder;
        this.sdkOptions = sdkOptions;
    }

    void dispatch(Object event, Object extra) {
        eventLogging.log(event);
    }
}
