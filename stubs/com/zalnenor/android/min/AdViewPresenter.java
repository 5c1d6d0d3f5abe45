// Stand-in for the FeedAd SDK's presenter of a loaded tag in its view, and its factory.
package com.zalnenor.android.min;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

final class AdViewPresenter {
    final ViewTracker viewTracker = new ViewTracker();
    final TagResponse response;
    FullTagResponse fullResponse;

    AdViewPresenter(TagResponse response) {
        this.response = response;
    }

    void onFullResponse(FullTagResponse fullResponse) {
        this.fullResponse = fullResponse;
    }

    static final class ViewTracker {
        WeakReference<View> view;

        void attach(View view) {
            this.view = new WeakReference<>(view);
        }

        void release() {
            view = null;
        }
    }
}

final class AdViewPresenterFactory {
    AdViewPresenterFactory(Context context) {
    }

    AdViewPresenter create(Getter placementId, String cycleId, TagResponse response, Getter volume, VastPipeline pipeline,
                           Callback onPresentation, EventDispatcher dispatcher) {
        return new AdViewPresenter(response);
    }
}
