package com.calsavex.ads.ads;

/** Stand-in for the Display.io SDK's ad unit and placement types. */
public enum AdUnitType {
    BANNER, INFEED, INLINE, INRING, INTERSCROLLER, INTERSTITIAL, MEDIUMRECTANGLE, REWARDEDVIDEO
}
