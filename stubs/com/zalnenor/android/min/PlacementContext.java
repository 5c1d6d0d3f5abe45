// Stand-in for the FeedAd SDK's tracking details of a placement.
package com.zalnenor.android.min;

public final class PlacementContext {
}
