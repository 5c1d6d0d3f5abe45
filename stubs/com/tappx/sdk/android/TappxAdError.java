// Stand-in for the Tappx SDK's public load errors (com.tappx.sdk.android.TappxAdError), which is not in this build.
package com.tappx.sdk.android;

import com.tappx.ads.AdException;

public enum TappxAdError {
    NO_FILL,
    NETWORK_ERROR,
    INTERNAL_ERROR;

    static TappxAdError of(AdException error) {
        switch (error.getType()) {
            case NO_FILL:
                return NO_FILL;
            case NETWORK_ERROR:
                return NETWORK_ERROR;
            default:
                return INTERNAL_ERROR;
        }
    }
}
