// Stand-in for the Tappx SDK's request registry (not in this build): each live request's listener under its id, until
// it is answered or cancelled.
package com.tappx.ads;

import java.util.HashMap;
import java.util.Map;

public class RequestTracker {

    private static final Map<Integer, AdLoadListener> requests = new HashMap<>();
    private static int lastId;

    public static synchronized int register(AdLoadListener listener) {
        requests.put(++lastId, listener);
        return lastId;
    }

    public static synchronized void unregister(int requestId) {
        requests.remove(requestId);
    }

    static synchronized boolean isActive(int requestId) {
        return requests.containsKey(requestId);
    }
}
