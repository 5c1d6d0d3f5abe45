// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): the device volume as last read.
package com.iab.omid.library.yoc.devicevolume;

public final class b_2 {
    public float volume;
}
