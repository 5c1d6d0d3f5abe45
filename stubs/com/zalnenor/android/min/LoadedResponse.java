// Stand-in for the FeedAd SDK's tag that a handler has loaded.
package com.zalnenor.android.min;

final class LoadedResponse extends TagResponse {
    LoadedResponse(TagResponse response) {
        super(response.getResponse(), response.details.getSkipOffset());
    }
}
