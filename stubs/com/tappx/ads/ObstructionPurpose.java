// Stand-in for the Tappx SDK's reasons for a view over an ad (not in this build).
package com.tappx.ads;

public enum ObstructionPurpose {
    VIDEO_CONTROLS,
    CLOSE_AD,
    NOT_VISIBLE,
    OTHER
}
