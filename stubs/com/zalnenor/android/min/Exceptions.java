// Stand-ins for the FeedAd SDK's errors of an invalid placement id, an active cooldown and a failed verification.
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

final class InvalidPlacementException extends AdException {
    InvalidPlacementException(String message, String placementId) {
        super(message, placementId, null);
    }
}

final class CooldownException extends AdException {
    final String cycleId;

    CooldownException(String placementId, String cycleId, String message, Object response, Tags$GetNativeTagResponse nextTag) {
        super(message, placementId, nextTag);
        this.cycleId = cycleId;
    }
}

final class VerificationException extends AdException {
    final PresentationResult presentation;

    VerificationException(PresentationResult presentation, String placementId, String cycleId, Tags$GetNativeTagResponse response) {
        super("verification failed with status " + presentation.verificationStatus, placementId, null);
        this.presentation = presentation;
    }
}
