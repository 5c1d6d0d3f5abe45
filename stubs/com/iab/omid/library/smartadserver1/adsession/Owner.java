// Stand-in for the Open Measurement SDK (the IAB OM SDK build the display SDK bundles, com.iab.omid.library.smartadserver1):
// who reports impressions and media events.
package com.iab.omid.library.smartadserver1.adsession;

public enum Owner { NATIVE, JAVASCRIPT, NONE }
