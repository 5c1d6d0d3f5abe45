// Stand-in for the Open Measurement SDK (the IAB OM SDK build the display SDK bundles, com.iab.omid.library.smartadserver1):
// the kind of creative.
package com.iab.omid.library.smartadserver1.adsession;

public enum CreativeType { DEFINED_BY_JAVASCRIPT, HTML_DISPLAY, NATIVE_DISPLAY, VIDEO, AUDIO }
