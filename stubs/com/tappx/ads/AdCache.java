// Stand-in for the Tappx SDK's ad cache (not in this build): only the entry type that AdResult holds.
package com.tappx.ads;

public class AdCache {

    public static class Entry {
    }
}
