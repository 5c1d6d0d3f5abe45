/*
 * Plays a video ad from a URI through an ExoPlayer, adapting it to the VideoPlayer base class,
 * whose fields isPrepared, isStarted, timer, duration and listeners are read and set here.
 * prepareMediaPlayer builds the player and reports readiness or failure to the caller once, while
 * video size changes go to adjustVideoSize. onSurfaceCreated attaches the surface, starts the
 * session and resumes. prepareMediaPlayer must run first, because several methods dereference the
 * player unchecked; stop releases it and clears the field.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;

public class StreamingVideoPlayer extends VideoPlayer {
    private ExoPlayer player;
    /**
     * Returned by getVideoWidth and getVideoHeight while the player reports a zero size, as it
     * does before dimensions are known.
     */
    private final int fallbackWidth;
    private final int fallbackHeight;

    public StreamingVideoPlayer(double duration, boolean autostart, int fallbackWidth, int fallbackHeight) {
        super(duration, autostart);
        this.fallbackWidth = fallbackWidth;
        this.fallbackHeight = fallbackHeight;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    protected boolean isReadyToPlay() {
        // True only after the first STATE_READY set isPrepared and before stop clears the player.
        return player != null && isPrepared;
    }

    @Override
    public void onSurfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        player.setVideoSurfaceHolder(surfaceHolder);
        startVideoSession();
        resume();
    }

    @Override
    public void prepareMediaPlayer(Context context, Uri sourceUri, OnMediaPlayerPreparedListener preparedListener) {
        player = new ExoPlayer.Builder(context).build();
        MediaItem mediaItem = MediaItem.fromUri(sourceUri);
        player.setMediaItem(mediaItem);
        // 0 is REPEAT_MODE_OFF, so playback reaches STATE_ENDED, which the session listener turns
        // into onPlayerComplete.
        player.setRepeatMode(0);

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // The listener removes itself after the first READY or error, so the caller hears
                // once even if later buffering returns to READY.
                if (playbackState == Player.STATE_READY) {
                    preparedListener.onMediaPlayerPrepared();
                    // Set after the callback, so isReadyToPlay still returns false inside
                    // onMediaPlayerPrepared.
                    isPrepared = true;

                    if (player != null) {
                        player.removeListener(this);
                    }
                }
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                preparedListener.onMediaPlayerPreparedError(new DIOError(DioErrorCode.ErrorPlayingMedia, error));
                if (player != null) {
                    player.removeListener(this);
                }
            }
        });

        player.addListener(new Player.Listener() {
            @Override
            public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
                int videoWidth = videoSize.width;
                int videoHeight = videoSize.height;
                // Skips the zero size reported before the first frame, so adjustVideoSize never
                // gets a zero dimension.
                if (videoWidth != 0 && videoHeight != 0) {
                    adjustVideoSize(videoWidth, videoHeight);
                }
            }
        });

        // Preparation is asynchronous; the result arrives through the first listener.
        player.prepare();
    }

    @Override
    public double getMediaDuration() {
        if (player != null && player.getCurrentMediaItem() != null && player.getDuration() != C.TIME_UNSET) {
            // ExoPlayer durations are milliseconds, so 15500 gives 15.5 seconds; while unknown,
            // the constructor's duration is used.
            return player.getDuration() / 1000d;
        } else {
            return duration;
        }
    }

    @Override
    public void resume() {
        // A resume during buffering does nothing, and the timer resumes only when play is
        // attempted.
        if (player != null && !player.isPlaying() && player.getPlaybackState() != Player.STATE_BUFFERING) {
            if (timer != null) {
                timer.resume();
            }

            try {
                player.play();
                signalEvent("resume");
            } catch (Exception e) {
                Log.i("DIO_SDK", "Cannot resume player");
            }
        }
    }

    @Override
    public void pause() {
        // The timer pauses even when the player is not playing.
        if (timer != null) {
            timer.pause();
        }

        if (isPlaying()) {
            try {
                player.pause();
                signalEvent("pause");
            } catch (Exception e) {
                Log.i("DIO_SDK", "Cannot pause player");
            }
        }
    }

    @Override
    public void stop() {
        super.stop();

        if (player != null) {
            try {
                // Clearing the field lets the null guards elsewhere treat the player as gone; if
                // release throws, the reference is kept.
                player.release();
                player = null;
            } catch (Exception e) {
                Log.i("DIO_SDK", "Cannot stop player");
            }
        }
    }

    @Override
    public void reStart() {
        if (!isPlaying()) {
            try {
                // Restarts from position 0 only when not already playing.
                player.seekTo(0L);
                player.play();
            } catch (Exception e) {
                Log.i("DIO_SDK", "Cannot restart player");
            }
        }
    }

    @Override
    public void enableSound(boolean enable, boolean fromUser) {
        if (player != null && player.getCurrentMediaItem() != null) {
            // An unmute while locked is only recorded as pending; volume and base state stay
            // unchanged.
            if (enable && videoBehaviorController.isUnmuteLocked()) {
                videoBehaviorController.setPendingUnmute(true);
            } else {
                try {
                    // The base class is notified only after the volume change succeeds; an
                    // IllegalStateException skips both silently.
                    player.setVolume(enable ? 1.0F : 0.0F);
                    super.enableSound(enable, fromUser);
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        // The millisecond position is narrowed from long to int.
        return (int) player.getCurrentPosition();
    }

    @Override
    public int getVideoWidth() {
        int videoWidth = player.getVideoSize().width;
        return videoWidth == 0 ? fallbackWidth : videoWidth;
    }

    @Override
    public int getVideoHeight() {
        int videoHeight = player.getVideoSize().height;
        return videoHeight == 0 ? fallbackHeight : videoHeight;
    }

    @Override
    protected void startVideoSession() {
        super.startVideoSession();
        // The isStarted guard adds the completion listener once even if the surface is created
        // again, while super.startVideoSession runs every time.
        if (!isStarted) {
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    if (playbackState == Player.STATE_ENDED) {
                        onPlayerComplete();

                        if (player != null) {
                            player.removeListener(this);
                        }
                    }
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    // Every registered error listener gets each playback error, and this listener
                    // stays attached after an error.
                    for (OnErrorListener errorListener : onErrorListeners) {
                        errorListener.onError(new DIOError(DioErrorCode.ErrorPlayingMedia, error));
                    }
                }
            });
        }
        isStarted = true;
    }
}
