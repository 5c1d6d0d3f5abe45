// Stand-in for the FeedAd SDK's public error made from an internal one.
package com.zalnenor.android.min;

import com.zalnenor.android.FeedAdError;

public final class SdkError extends FeedAdError {
    public final Exception cause;

    public SdkError(Exception cause) {
        super(cause.getMessage());
        this.cause = cause;
    }
}
