package com.calsavex.ads.placements;

import com.calsavex.ads.ads.AdUnitType;

/** Stand-in for the Display.io SDK's Banner placement: an infeed placement of the BANNER type. */
public class BannerPlacement extends InfeedPlacement {
    public BannerPlacement(String id, String name) {
        super(id, name);
        type = AdUnitType.BANNER;
    }
}
