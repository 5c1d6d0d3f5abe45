// Stand-in for the Tappx SDK's request parameters (not in this build): the ad format and the app's targeting request.
package com.tappx.ads;

import com.tappx.sdk.android.AdRequest;

public class AdRequestParams2 {

    final AdFormat format;
    final AdRequest request;

    public AdRequestParams2(AdFormat format, AdRequest request) {
        this.format = format;
        this.request = request;
    }
}
