// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): the kind of device.
package com.iab.omid.library.yoc.adsession;

public enum DeviceCategory { CTV, MOBILE, OTHER }
