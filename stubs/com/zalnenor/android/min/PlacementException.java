// Stand-in for the FeedAd SDK's error that ends a placement's tag (its ad is over or can't play).
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

public class PlacementException extends AdException {
    public PlacementException(String message, String placementId, Tags$GetNativeTagResponse nextTag) {
        super(message, placementId, nextTag);
    }
}
