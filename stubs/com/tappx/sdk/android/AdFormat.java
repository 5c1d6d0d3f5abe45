// Stand-in for the Tappx SDK's public ad formats (com.tappx.sdk.android.AdFormat), which is not in this build.
package com.tappx.sdk.android;

public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED_VIDEO
}
