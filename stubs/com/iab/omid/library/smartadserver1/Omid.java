// Stand-in for the Open Measurement SDK (the IAB OM SDK build the display SDK bundles, com.iab.omid.library.smartadserver1):
// activation. There is no measurement service on this device: the SDK only keeps its state and logs its events.
package com.iab.omid.library.smartadserver1;

import android.content.Context;

public final class Omid {
    private static boolean active;
    private static long lastActivity;

    private Omid() { }

    public static synchronized void activate(Context context) {
        if (context == null) throw new IllegalArgumentException("Application Context cannot be null");
        active = true;
    }

    public static synchronized boolean isActive() {
        return active;
    }

    public static synchronized void updateLastActivity() {
        lastActivity = System.currentTimeMillis();
    }
}
