// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): the integration partner.
package com.iab.omid.library.yoc.adsession;

public final class Partner {
}
