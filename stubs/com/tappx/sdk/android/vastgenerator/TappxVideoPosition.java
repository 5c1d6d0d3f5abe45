// Stand-in for the Tappx SDK's public video positions (com.tappx.sdk.android.vastgenerator.TappxVideoPosition).
package com.tappx.sdk.android.vastgenerator;

public enum TappxVideoPosition {
    PREROLL,
    MIDROLL,
    POSTROLL
}
