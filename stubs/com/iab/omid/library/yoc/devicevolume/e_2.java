// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): hands volume changes on to the sessions' scripts.
package com.iab.omid.library.yoc.devicevolume;

public final class e_2 {
    public float lastVolume = -1f;
}
