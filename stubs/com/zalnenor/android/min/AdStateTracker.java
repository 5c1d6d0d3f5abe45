// Stand-in for the FeedAd SDK's tracker of the ad view: whether a view shows the loaded ad, and the events (bits) of
// its appearing (32) and disappearing (64).
package com.zalnenor.android.min;

final class AdStateTracker {
    static boolean isAdView(StandaloneAdLayout view, TagResponse lastResponse) {
        return view != null && lastResponse != null && view.isShown();
    }

    static int onViewAppeared(HandlerState state, TagResponse lastResponse, int position) {
        return state == null || lastResponse == null ? 0 : 32;
    }

    static int onViewDisappeared(HandlerState state, ViewStateHolder visibility, TagResponse lastResponse) {
        return state == null || lastResponse == null ? 0 : 64;
    }
}
