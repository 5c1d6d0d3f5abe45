// Stand-ins for the FeedAd SDK's playback parts: the asset a player plays, a view's event, a presentation's result, the
// view an asset shows in, and the lifecycle listener of a handler.
package com.zalnenor.android.min;

final class AdAsset {
}

final class ViewEvent {
}

final class PresentationResult {
    final int type;
    final int verificationStatus;

    PresentationResult(int type, int verificationStatus) {
        this.type = type;
        this.verificationStatus = verificationStatus;
    }
}

interface AssetView {
    void setAsset(AdAsset asset);
}

final class HandlerLifecycleListener {
    final StandaloneHandler handler;

    HandlerLifecycleListener(StandaloneHandler handler) {
        this.handler = handler;
    }
}
