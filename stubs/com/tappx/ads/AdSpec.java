// Stand-in for the Tappx SDK's ad request spec (not in this build): its type ("interstitial", "rewarded" ...).
package com.tappx.ads;

public class AdSpec {

    private final String type;

    public AdSpec(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
