// Stand-in for the Tappx SDK's internal ad formats (not in this build); each is named in the ad request.
package com.tappx.ads;

public enum AdFormat {
    BANNER,
    INLINE,
    NATIVE,
    INTERSTITIAL,
    REWARDED
}
