// Stand-ins for the FeedAd SDK's events that a handler dispatches (its tag loaded, an ad presented, an error), and the
// error reasons.
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

enum ErrorReason {
    ErrorReasonInvalidArgument
}

final class ErrorEvent {
    final ErrorReason reason;
    final Exception error;
    final String placementId;
    final int code;
    final int position;

    ErrorEvent(ErrorReason reason, Exception error, RequestContext context, String placementId, String cycleId, Object tag,
               Object asset, int code, Object response, int position) {
        this.reason = reason;
        this.error = error;
        this.placementId = placementId;
        this.code = code;
        this.position = position;
    }

    ErrorEvent(AdException error, RequestContext context, AdAsset asset, int position) {
        this(null, error, context, error.placementId, null, error.nextTag, asset, 0, null, position);
    }

    @Override
    public String toString() {
        return "error " + (reason == null ? "" : reason + " ") + placementId + ": " + error.getMessage() + " at " + position;
    }
}

final class TagLoadedEvent {
    final String placementId;
    final String cycleId;
    final Tags$GetNativeTagResponse response;

    TagLoadedEvent(String placementId, String cycleId, Tags$GetNativeTagResponse response, RequestContext context) {
        this.placementId = placementId;
        this.cycleId = cycleId;
        this.response = response;
    }

    @Override
    public String toString() {
        return "tag loaded " + placementId + ": " + response.getTag().getId();
    }
}

final class PresentationEvent {
    final String placementId;
    final int type;
    final int verificationStatus;

    PresentationEvent(String placementId, String cycleId, Tags$GetNativeTagResponse response, RequestContext context,
                      int type, int verificationStatus) {
        this.placementId = placementId;
        this.type = type;
        this.verificationStatus = verificationStatus;
    }

    @Override
    public String toString() {
        return "presentation " + placementId + ": type " + type + ", verification " + verificationStatus;
    }
}
