package com.calsavex.ads.placements;

import com.calsavex.ads.ads.AdUnitType;

/** Stand-in for the Display.io SDK's MediumRectangle placement: an infeed placement of the MEDIUMRECTANGLE type. */
public class MediumRectanglePlacement extends InfeedPlacement {
    public MediumRectanglePlacement(String id, String name) {
        super(id, name);
        type = AdUnitType.MEDIUMRECTANGLE;
    }
}
