// Stand-in for the FeedAd SDK's options (the handler only hands them on).
package com.zalnenor.android;

public class FeedAdSdkOptions {
}
