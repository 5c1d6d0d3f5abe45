// Stand-in for the Tappx SDK's ad response (not in this build): its ads.
package com.tappx.ads;

import java.util.List;

public class AdResponse {

    private final List<AdModel> ads;

    public AdResponse(List<AdModel> ads) {
        this.ads = ads;
    }

    public List<AdModel> getAds() {
        return ads;
    }
}
