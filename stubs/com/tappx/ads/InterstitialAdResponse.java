// Stand-in for the Tappx SDK's interstitial response (not in this build): ad unit, impression id and timeout in ms (0:
// the adapter's default).
package com.tappx.ads;

import java.util.List;

public class InterstitialAdResponse extends AdResponse {

    private final String adUnitId;
    private final String impressionId;
    private final long timeout;

    public InterstitialAdResponse(List<AdModel> ads, String adUnitId, String impressionId, long timeout) {
        super(ads);
        this.adUnitId = adUnitId;
        this.impressionId = impressionId;
        this.timeout = timeout;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public long getTimeout() {
        return timeout;
    }
}
