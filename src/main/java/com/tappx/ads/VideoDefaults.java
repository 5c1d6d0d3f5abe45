/*
 * Holds two shared constants: MP4 as the video format and any VPAID version as supported.
 */
package com.tappx.ads;

import com.tappx.sdk.android.vastgenerator.TappxVPAIDVersionSupport;
import com.tappx.sdk.android.vastgenerator.TappxVideoFormat;

abstract class VideoDefaults {

    public static final TappxVideoFormat videoFormat = TappxVideoFormat.MP4;
    public static final TappxVPAIDVersionSupport vpaidSupport = TappxVPAIDVersionSupport.ANY;

}
