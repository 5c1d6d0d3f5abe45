// Stand-in for the FeedAd SDK's per-request options (the handler only hands them on).
package com.zalnenor.android;

public class RequestOptions {
}
