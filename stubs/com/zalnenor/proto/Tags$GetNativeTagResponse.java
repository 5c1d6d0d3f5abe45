// Stand-in for the FeedAd SDK's protocol message of a tag request's answer.
package com.zalnenor.proto;

public final class Tags$GetNativeTagResponse {
    private final Models$Tag tag;
    private final Models$TrackingConfig trackingConfig;

    public Tags$GetNativeTagResponse(Models$Tag tag, Models$TrackingConfig trackingConfig) {
        this.tag = tag;
        this.trackingConfig = trackingConfig;
    }

    public Models$Tag getTag() {
        return tag;
    }

    public Models$TrackingConfig getTrackingConfig() {
        return trackingConfig;
    }
}
