// Stand-in for the Tappx SDK's HTML ad model (not in this build): ad unit, size in dp, timeout in ms (0: the
// controller's default), tracking info and extras.
package com.tappx.ads;

public class HtmlAdModel extends AdModel {

    private final String adUnitId;
    private final int width;
    private final int height;
    private final int timeout;
    private final String adInfo;
    private final HtmlAdExtras extras;

    public HtmlAdModel(String adUnitId, int width, int height, int timeout, String adInfo, HtmlAdExtras extras) {
        this.adUnitId = adUnitId;
        this.width = width;
        this.height = height;
        this.timeout = timeout;
        this.adInfo = adInfo;
        this.extras = extras;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getAdInfo() {
        return adInfo;
    }

    public HtmlAdExtras getExtras() {
        return extras;
    }
}
