// Stand-in for the FeedAd SDK's video player controller: its state, its progress and the asset it plays. The stand-in
// plays no video: it gets no asset, so it never becomes READY.
package com.zalnenor.android.min;

import android.content.Context;

import java.util.function.BiConsumer;

final class PlayerController {
    final ObservableValue stateHolder = new ObservableValue(null);
    final ProgressHolder progressHolder = new ProgressHolder();
    AdAsset asset;

    PlayerController(Context context, Getter assetView, Callback onError, Callback onEnabled, AdStateTracker tracker,
                     BiConsumer<Object, Object> onTagComplete, EventDispatcher dispatcher, ViewStateHolder visibility,
                     Callback onAsset, VastAssetSource assetSource) {
    }

    void stop() {
        asset = null;
    }

    void reset() {
        asset = null;
        progressHolder.set(new PlaybackProgress(0, 0));
    }

    int getPosition() {
        return ((PlaybackProgress) progressHolder.getOrDefault(new PlaybackProgress(0, 0))).current;
    }

    void handleViewEvent(ViewEvent event) {
        SdkLog.d("PlayerController", "view event " + event);
    }
}
