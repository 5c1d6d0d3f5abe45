// Stand-in for the Google Mobile Ads SDK's ad formats.
package com.google.android.gms.ads;

public enum AdFormat { BANNER, INTERSTITIAL, REWARDED, NATIVE }
