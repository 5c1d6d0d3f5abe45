// Stand-in for the FeedAd SDK's error of a placement: which placement, and the tag to load next, if any.
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

public class AdException extends Exception {
    public final String placementId;
    public final Tags$GetNativeTagResponse nextTag;

    public AdException(String message, String placementId, Tags$GetNativeTagResponse nextTag) {
        super(message);
        this.placementId = placementId;
        this.nextTag = nextTag;
    }
}
