package com.calsavex.ads.placements;

import com.calsavex.ads.ads.AdUnitType;

/** Stand-in for the Display.io SDK's audio (InRing) placement; its primer message plays a placing-call sound first. */
public class InRingPlacement extends Placement {
    private final boolean primerMessage = true;

    public InRingPlacement(String id, String name) {
        super(id, name);
        type = AdUnitType.INRING;
    }

    public boolean getPrimerMessage() {
        return primerMessage;
    }
}
