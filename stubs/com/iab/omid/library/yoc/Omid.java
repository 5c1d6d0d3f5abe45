// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): its activation state.
package com.iab.omid.library.yoc;

public final class Omid {
    /** The SDK's one state: a is true once the SDK is activated. */
    public static final Manager a = new Manager();

    public static final class Manager {
        public boolean a;
    }
}
