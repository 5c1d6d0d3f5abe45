// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): a session's impression owner.
package com.iab.omid.library.yoc.adsession;

public final class AdSessionConfiguration {
    public final Owner impressionOwner;

    public AdSessionConfiguration(Owner impressionOwner) {
        if (impressionOwner == null) throw new IllegalArgumentException("Impression owner is null");
        this.impressionOwner = impressionOwner;
    }
}
