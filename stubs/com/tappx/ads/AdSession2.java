// Stand-in for the Tappx SDK's ad session (not in this build): it keeps the shown ad's info and tracks impressions at
// the ad server (<tappx.url>/impression?...).
package com.tappx.ads;

import android.net.Uri;

public class AdSession2 {

    private String adInfo;

    public void setAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }

    public void track(String impressionId) {
        AdRequester.send("/impression?imp=" + Uri.encode(impressionId)
                + (adInfo == null ? "" : "&info=" + Uri.encode(adInfo)));
    }
}
