// Stand-in for the FeedAd SDK's holder of the ad view's state (a ViewState).
package com.zalnenor.android.min;

public class ViewStateHolder extends ObservableValue {
    public ViewStateHolder() {
        super(null);
    }
}
