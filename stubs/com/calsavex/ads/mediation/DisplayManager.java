package com.calsavex.ads.mediation;

/** Stand-in for the Display.io SDK's mediated networks, named by an ad's "displaymanager". */
public enum DisplayManager {
    FACEBOOK("facebook");

    private final String value;

    DisplayManager(String value) {
        this.value = value;
    }

    /** The network of that value, or null for the SDK's own ads. */
    public static DisplayManager fromValue(String value) {
        for (DisplayManager manager : values()) {
            if (manager.value.equalsIgnoreCase(value)) return manager;
        }
        return null;
    }
}
