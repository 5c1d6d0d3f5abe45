// Stand-in for the FeedAd SDK's context of a request (where the ad shows); the handler hands it on to its events.
package com.zalnenor.android.min;

public class RequestContext {
}
