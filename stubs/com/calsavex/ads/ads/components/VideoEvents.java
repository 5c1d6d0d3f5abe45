package com.calsavex.ads.ads.components;

import java.util.Arrays;
import java.util.List;

/** Stand-in for the Display.io SDK's video tracking events whose beacons say whether the video was in view. */
public class VideoEvents {
    public static final List<String> IN_VIEW_EVENTS = Arrays.asList(
            "impressionEvent", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete");
}
