// Stand-in for the Open Measurement SDK (the IAB OM SDK build the display SDK bundles, com.iab.omid.library.smartadserver1):
// where the video ad plays.
package com.iab.omid.library.smartadserver1.adsession.media;

public enum Position { PREROLL, MIDROLL, POSTROLL, STANDALONE }
