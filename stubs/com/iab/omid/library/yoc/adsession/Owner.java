// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): who reports impressions.
package com.iab.omid.library.yoc.adsession;

public enum Owner { NATIVE, JAVASCRIPT, NONE }
