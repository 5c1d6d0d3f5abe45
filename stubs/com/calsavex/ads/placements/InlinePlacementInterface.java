package com.calsavex.ads.placements;

import com.calsavex.ads.containers.InlineContainer;

/** Stand-in for the Display.io SDK's inline placement type: it gives the container of a request's ad. */
public interface InlinePlacementInterface {
    InlineContainer getContainer(String requestId);
}
