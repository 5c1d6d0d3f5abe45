// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): argument checks.
package com.iab.omid.library.yoc.utils;

public final class g {
    public static void a(Object value, String message) {
        if (value == null) throw new IllegalArgumentException(message);
    }
}
