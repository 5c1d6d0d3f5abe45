// Stand-in for the FeedAd SDK's request options (com.zalnenor.android.RequestOptions): the user id and custom
// parameter a request carries.
package com.zalnenor.android;

public class RequestOptions {
    public final String userId;
    public final String customParameter;

    public RequestOptions(String userId, String customParameter) {
        this.userId = userId;
        this.customParameter = customParameter;
    }
}
