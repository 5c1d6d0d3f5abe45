// Stand-in for the Tappx SDK's video ad model (not in this build): its overlay.
package com.tappx.ads;

public class VideoAdModel extends AdModel {

    private final VideoOverlay overlay;

    public VideoAdModel(VideoOverlay overlay) {
        this.overlay = overlay;
    }

    public VideoOverlay getOverlay() {
        return overlay;
    }
}
