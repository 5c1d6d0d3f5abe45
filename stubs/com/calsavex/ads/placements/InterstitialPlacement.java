package com.calsavex.ads.placements;

import com.calsavex.ads.ads.AdUnitType;

/** Stand-in for the Display.io SDK's Interstitial placement, shown full screen. */
public class InterstitialPlacement extends Placement {
    public InterstitialPlacement(String id, String name) {
        super(id, name);
        type = AdUnitType.INTERSTITIAL;
    }
}
