package com.calsavex.ads.placements;

import com.calsavex.ads.ads.AdUnitType;

/** Stand-in for the Display.io SDK's RewardedVideo placement, shown full screen. */
public class RewardedVideoPlacement extends Placement {
    public RewardedVideoPlacement(String id, String name) {
        super(id, name);
        type = AdUnitType.REWARDEDVIDEO;
    }
}
