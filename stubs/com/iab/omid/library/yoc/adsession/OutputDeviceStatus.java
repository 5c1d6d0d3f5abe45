// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): whether a TV has an output device.
package com.iab.omid.library.yoc.adsession;

public enum OutputDeviceStatus { UNKNOWN, NO_OUTPUT_DEVICE }
