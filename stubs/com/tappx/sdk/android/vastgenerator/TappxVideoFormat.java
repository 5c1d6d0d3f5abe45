// Stand-in for the Tappx SDK's public video formats (com.tappx.sdk.android.vastgenerator.TappxVideoFormat).
package com.tappx.sdk.android.vastgenerator;

public enum TappxVideoFormat {
    MP4
}
