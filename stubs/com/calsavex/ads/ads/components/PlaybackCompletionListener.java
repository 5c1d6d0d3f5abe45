package com.calsavex.ads.ads.components;

import android.media.MediaPlayer;

/** Stand-in for the Display.io SDK's completion listener of the local video player. */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    private final LocalVideoPlayer player;

    public PlaybackCompletionListener(LocalVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LocalVideoPlayer.completePlayback(player, mediaPlayer);
    }
}
