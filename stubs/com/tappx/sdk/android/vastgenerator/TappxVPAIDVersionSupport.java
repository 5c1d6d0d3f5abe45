// Stand-in for the Tappx SDK's public VPAID support levels (com.tappx.sdk.android.vastgenerator).
package com.tappx.sdk.android.vastgenerator;

public enum TappxVPAIDVersionSupport {
    ANY
}
