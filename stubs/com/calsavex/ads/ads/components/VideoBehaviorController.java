package com.calsavex.ads.ads.components;

/**
 * Stand-in for the Display.io SDK's rule of a video that scrolls in and out of view: out of view it
 * pauses (unless the ad allows playback out of view) and can't be unmuted; an unmute asked for then
 * is applied once it is back in view.
 */
public class VideoBehaviorController {
    private final boolean playWhenOutOfView;
    private boolean unmuteLocked;
    private boolean pendingUnmute;

    private VideoBehaviorController(boolean playWhenOutOfView) {
        this.playWhenOutOfView = playWhenOutOfView;
    }

    /** allowPlaybackWhenOutOfView of the ad: 1 keeps playing out of view. */
    public static VideoBehaviorController factory(int allowPlaybackWhenOutOfView) {
        return new VideoBehaviorController(allowPlaybackWhenOutOfView == 1);
    }

    public boolean isUnmuteLocked() {
        return unmuteLocked;
    }

    public void setPendingUnmute(boolean pendingUnmute) {
        this.pendingUnmute = pendingUnmute;
    }

    void handleState(VideoPlayer player, boolean visible) {
        unmuteLocked = !visible;
        if (visible) {
            if (pendingUnmute) {
                pendingUnmute = false;
                player.enableSound(true, true);
            }
            if (player.isReadyToPlay() && player.isStarted && !player.isPlaying()) player.resume();
        } else if (!playWhenOutOfView) {
            player.pause();
        }
    }
}
