/*
 * Plays the ad video through Android's MediaPlayer on top of VideoPlayer. prepareMediaPlayer
 * builds the player and wires its callbacks: preparation sets isPrepared and informs the caller's
 * listener, and errors go to that listener before the session starts and to the error listeners
 * after. Completion reaches onPlayerComplete through PlaybackCompletionListener and
 * completePlayback. onSurfaceCreated attaches the surface, starts the session and resumes the
 * timer and playback; stop runs the base cleanup and releases the player.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;

import java.lang.ref.WeakReference;

public class LocalVideoPlayer extends VideoPlayer {
    private MediaPlayer mediaPlayer;

    protected LocalVideoPlayer(double duration, boolean longClickDisabled) {
        super(duration, longClickDisabled);
    }

    /**
     * With unmute locked, a pending unmute is recorded and the volume stays as it is. Nothing
     * happens before prepareMediaPlayer. An IllegalStateException skips super, so the base sound
     * state does not change.
     */
    @Override
    public void enableSound(boolean flag, boolean performedByUser) {
        if (mediaPlayer!=null) {

            if (flag && videoBehaviorController.isUnmuteLocked()) {
                videoBehaviorController.setPendingUnmute(true);
                return;
            }

            float volume = flag ? 1.0f : 0.0f;
            try {
                mediaPlayer.setVolume(volume, volume);
                super.enableSound(flag, performedByUser);
            } catch (IllegalStateException ignored) {

            }
        }
    }

    /**
     * These three need a player from prepareMediaPlayer that stop has not released; with
     * mediaPlayer null they throw NullPointerException, which the Timer tick catches for
     * getCurrentPosition.
     */
    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    /**
     * A player exception counts as not playing.
     */
    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    protected boolean isReadyToPlay() {
        return mediaPlayer != null && this.isPrepared;
    }
    /**
     * The surface is attached before starting so frames have a target; startVideoSession sets
     * isStarted, which sends later errors to the error listeners, and resume then starts the timer
     * and playback.
     */
    @Override
    public void onSurfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        mediaPlayer.setSurface(surfaceHolder.getSurface());

        startVideoSession();
        resume();
    }

    /**
     * The timer pauses in every case, but the pause beacon is sent only if the video was playing
     * and pausing succeeded; it repeats on each pause.
     */
    @Override
    public void pause() {
        if (timer != null) {
            timer.pause();
        }
        if (isPlaying()) {
            try {
                mediaPlayer.pause();
                signalEvent("pause");
            } catch (Exception ignored) {
                Log.i("DIO_SDK", "Cannot pause player");
            }
        }
    }

    /**
     * Only a weak reference to the context is kept. Preparation is asynchronous, so onPrepared or
     * onError2 calls the listener later, while a setDataSource failure reaches it at once.
     */
    @Override
    public void prepareMediaPlayer(@NonNull Context ctx, Uri uri, OnMediaPlayerPreparedListener listener) {
        this.ctx = new WeakReference<>(ctx);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener( (MediaPlayer mp) -> onPrepared(listener, mp));
        mediaPlayer.setOnErrorListener((MediaPlayer mp, int what, int extra) -> onError2(listener, mp, what, extra));
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        mediaPlayer.setOnVideoSizeChangedListener((MediaPlayer mp, int width, int height) -> onVideoSizeChanged(mp, width, height));

        try {
            mediaPlayer.setDataSource(ctx, uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            listener.onMediaPlayerPreparedError(new DIOError(DioErrorCode.ErrorPlayingMedia, e));
        }
    }

    /**
     * Restarts from 0 only when not playing, with no beacon and no change to the timer.
     */
    @Override
    public void reStart() {
        if (!isPlaying()) {
            try {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } catch (Exception ignored) {
                Log.i("DIO_SDK", "Cannot restart player");
            }
        }
    }

    /**
     * The timer restarts from its remaining time even if the video is already playing; the resume
     * beacon is sent only when start runs without throwing, including the first start from
     * onSurfaceCreated.
     */
    @Override
    public void resume() {
        if (timer!=null) {
            timer.resume();
        }
        if (!isPlaying()) {
            try {
                mediaPlayer.start();
                signalEvent("resume");
            } catch (Exception ignored) {
                Log.i("DIO_SDK", "Cannot resume player");
            }
        }
    }

    @Override
    protected void startVideoSession() {
        super.startVideoSession();

        this.isStarted = true;
    }

    /**
     * Base cleanup runs first; mediaPlayer is set to null only if release succeeds.
     */
    @Override
    public void stop() {
        super.stop();
        if (mediaPlayer!=null) {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception ignored) {
                Log.i("DIO_SDK", "Cannot stop player");
            }
        }
    }


    /**
     * Codes 100 and 5 give "Error: 100,5". Returning true marks the error as handled, so
     * MediaPlayer does not call its completion listener afterwards.
     */
    private boolean onError2(OnMediaPlayerPreparedListener listener, MediaPlayer mp, int what, int extra) {
        String errStr = "Error: " + what + "," + extra;
        Log.e("DIO_SDK", errStr);

        if (isStarted) {
            for (OnErrorListener errorListener: onErrorListeners) {
                errorListener.onError(new DIOError(DioErrorCode.ErrorPlayingMedia, new Error(errStr)));
            }
        } else {
            listener.onMediaPlayerPreparedError(new DIOError(DioErrorCode.ErrorPlayingMedia, new Error(errStr)));
        }

        return true;
    }

    private void onCompletion(MediaPlayer mp) {
        onPlayerComplete();
    }

    /**
     * isPrepared is set before the callback, so isReadyToPlay is already true inside it.
     */
    private void onPrepared(OnMediaPlayerPreparedListener listener, MediaPlayer mp) {
        this.isPrepared = true;
        listener.onMediaPlayerPrepared();
    }

    private void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        adjustVideoSize(width, height);
    }

    /**
     * Static entry that lets code outside the class reach the private onCompletion.
     */
    public static void completePlayback(LocalVideoPlayer localVideoPlayer, MediaPlayer mediaPlayer) {
        localVideoPlayer.onCompletion(mediaPlayer);
    }

    @Override
    public double getMediaDuration() {
        // Milliseconds become seconds, e.g. 45250 gives 45.25. Falls back to the stored duration
        // if the player call throws or knows no duration.
        double duration = this.duration;
        try {
            int ms = mediaPlayer.getDuration();
            if (ms > 0) duration = ms / 1000d;
        } catch (Exception ignored) {
            Log.i("DIO_SDK", "Cannot get video duration");
        }
        return duration;
    }
}
