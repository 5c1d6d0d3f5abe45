// Stand-in for the FeedAd SDK's refresh controller: collects the handler's events (bits) until it is stopped.
package com.zalnenor.android.min;

final class RefreshController {
    int events;
    boolean stopped;

    RefreshController(StandaloneHandler handler, Getter placementId, ObservableValue state, ViewStateHolder visibility,
                      ProgressHolder progress, Getter lastResponse, EventDispatcher dispatcher, Getter view,
                      PlayerController player, Mapper responseMapper, RequestContext context) {
    }

    void onEvent(int event) {
        if (stopped || event == 0) return;
        events |= event;
        SdkLog.d("RefreshController", "event " + event);
    }

    void stop() {
        stopped = true;
    }
}
