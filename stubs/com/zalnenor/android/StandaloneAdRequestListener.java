// Stand-in for the FeedAd SDK's listener of a standalone ad request: the ad is loaded (with a factory of its view), or
// the request failed.
package com.zalnenor.android;

import android.content.Context;
import android.view.View;

public interface StandaloneAdRequestListener {
    void onAdLoaded(ViewFactory factory);

    void onError(FeedAdError error);

    interface ViewFactory {
        View createView(Context context, StandaloneAdPlaybackListener listener);
    }
}
