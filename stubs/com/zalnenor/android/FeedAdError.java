// Stand-in for the FeedAd SDK's error (com.zalnenor.android.FeedAdError).
package com.zalnenor.android;

public class FeedAdError {
    private final String errorMessage;

    public FeedAdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
