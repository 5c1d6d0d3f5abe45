// Stand-in for the FeedAd SDK's public error type, which its listeners receive.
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
