// Stand-in for the FeedAd SDK's protocol message of a tag's tracking settings.
package com.zalnenor.proto;

import com.zalnenor.android.min.PlacementContext;

public final class Models$TrackingConfig {
    private final PlacementContext placementContext;

    public Models$TrackingConfig(PlacementContext placementContext) {
        this.placementContext = placementContext;
    }

    public PlacementContext getPlacementContext() {
        return placementContext;
    }
}
