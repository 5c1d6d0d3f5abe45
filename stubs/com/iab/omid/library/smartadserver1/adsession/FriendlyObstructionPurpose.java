// Stand-in for the Open Measurement SDK (the IAB OM SDK build the display SDK bundles, com.iab.omid.library.smartadserver1):
// why a view over the ad is not an obstruction.
package com.iab.omid.library.smartadserver1.adsession;

public enum FriendlyObstructionPurpose { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }
