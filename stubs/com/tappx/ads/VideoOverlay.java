// Stand-in for the Tappx SDK's overlay of a video ad (not in this build): its entries.
package com.tappx.ads;

import java.util.List;

public class VideoOverlay {

    private final List<OverlayEntry> entries;

    public VideoOverlay(List<OverlayEntry> entries) {
        this.entries = entries;
    }

    public List<OverlayEntry> getEntries() {
        return entries;
    }
}
