// Stand-in for the FeedAd SDK's event log: keeps each event and logs it.
package com.zalnenor.android.min;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventLogging {
    public final List<Object> events = new CopyOnWriteArrayList<>();

    void log(Object event) {
        events.add(event);
        SdkLog.d("EventLogging", String.valueOf(event));
    }
}
