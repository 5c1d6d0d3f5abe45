// Stand-in for the Tappx SDK's video player states (not in this build).
package com.tappx.ads;

public enum VideoState {
    NORMAL,
    FULLSCREEN
}
