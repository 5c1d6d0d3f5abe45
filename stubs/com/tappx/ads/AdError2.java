// Stand-in for the Tappx SDK's adapter errors (not in this build).
package com.tappx.ads;

public enum AdError2 {
    NO_FILL,
    TIMEOUT
}
