/*
 * Plays an ad's audio through an ExoPlayer, optionally preceded by a bundled placing-call clip,
 * and reports progress through the state it inherits from BaseMediaPlayer. prepareMediaPlayer must
 * run first: it builds the player, queues the clips and, once the player is ready, stores the
 * measured total duration and calls the prepared listener. resume then starts the timer and plays.
 * pause and useOutputTarget act on the live player, and stop releases it.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayer;

import com.calsavex.ads.R;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;

public class AudioPlayer extends BaseMediaPlayer {
  private final boolean placingCallEnabled;
  private ExoPlayer player;
  /**
   * The route assumed at start. useOutputTarget compares against it, so asking for the current
   * route does nothing.
   */
  private OutputTarget outputTarget = OutputTarget.Earpiece;

  public AudioPlayer(double duration, boolean placingCallFeatureEnabled) {
    super(duration);
    placingCallEnabled = placingCallFeatureEnabled;
  }

  public enum OutputTarget {
    Earpiece,
    Speaker,
    Bluetooth,
    Handset
  }

  @Override
  public int getCurrentPosition() {
    // Needs a live player, between prepareMediaPlayer and stop. The millisecond long is cast to
    // int, which holds about 24 days.
    return (int) player.getCurrentPosition();
  }

  @Override
  public double getMediaDuration() {
    return this.duration;
  }

  @Override
  public boolean isPlaying() {
    return this.player != null && this.player.isPlaying();
  }

  @Override
  public void pause() {
    if (!isPlaying()) {
      return;
    }

    try {
      player.pause();
      signalEvent("pause");
    } catch (Exception e) {
      Log.i("DIO_SDK", "Cannot pause player");
    }
  }

  @Override
  public void prepareMediaPlayer(Context context, Uri audioUri, OnMediaPlayerPreparedListener playerPreparedListener) {
    player = new ExoPlayer.Builder(context).build();

    // With the feature on, the bundled clip is queued first, so it plays before the ad audio in
    // the same playlist.
    if (placingCallEnabled) {
      MediaItem placingCallMediaItem = MediaItem.fromUri(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.placing_call));
      player.addMediaItem(placingCallMediaItem);
    }
    player.addMediaItem(MediaItem.fromUri(audioUri));
    player.setRepeatMode(Player.REPEAT_MODE_OFF);


    player.addListener(new Player.Listener() {
      @Override
      public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_READY) {
          if (player == null) {
            return;
          }

          // Removed on the first ready state, so a later return to ready does not call the
          // prepared listener again, for example after useOutputTarget's stop and prepare.
          player.removeListener(this);

          Timeline timeline = player.getCurrentTimeline();
          Timeline.Window window = new Timeline.Window();
          double totalDuration = 0;
          // Each queued item is one window, so the total covers both clips: a 3 s clip and a 27.5
          // s ad give 30.5. A total that is not positive leaves the constructor's duration in
          // place.
          if (!timeline.isEmpty()) {
            for (int i = 0; i < timeline.getWindowCount(); i++) {
              timeline.getWindow(i, window);
              totalDuration += window.getDurationMs() / 1000.0;
            }
          }
          if (totalDuration > 0) {
            duration = totalDuration;
          }

          playerPreparedListener.onMediaPlayerPrepared();
        }
      }

      @Override
      public void onPlayerError(@NonNull PlaybackException error) {
        playerPreparedListener.onMediaPlayerPreparedError(new DIOError(DioErrorCode.ErrorPlayingMedia, error));
        if (player != null) {
          player.removeListener(this);
        }
      }
    });
    this.setAudioUsage(C.USAGE_VOICE_COMMUNICATION);
    player.prepare();
  }

  @Override
  public void resume() {
    // Does nothing while already playing or buffering, and does not restart a playlist that has
    // ended.
    if (player == null || player.isPlaying() || player.getPlaybackState() == Player.STATE_BUFFERING || player.getPlaybackState() == Player.STATE_ENDED) {
      return;
    }

    PlaybackException playbackError = player.getPlayerError();
    // A stored player error goes to every error listener instead of starting playback.
    if (playbackError == null) {
      try {
        this.startAudioSession();
        player.play();
        signalEvent("resume");
      } catch (Exception e) {
        Log.i("DIO_SDK", "Cannot resume player");
      }
    } else {
      for (OnErrorListener onErrorListener : onErrorListeners) {
        onErrorListener.onError(new DIOError(DioErrorCode.ErrorPlayingMedia, player.getPlayerError()));
      }
    }
  }

  protected void startAudioSession() {
    this.initTimer(this.getMediaDuration());
    this.timer.start();
    this.addProgressEventsHandler();
    this.notifyStarted();

    // isStarted lets only the first session add the end-of-playback listener, so repeated resumes
    // do not stack listeners. The timer and start notice still run on every call.
    if (!this.isStarted) {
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
          for (OnErrorListener onErrorListener : onErrorListeners) {
            onErrorListener.onError(new DIOError(DioErrorCode.ErrorPlayingMedia, error));
          }
        }
      });
    }

    this.isStarted = true;
  }

  @Override
  public void stop() {
    if (player != null) {
      try {
        player.release();
        // The field is cleared only if release succeeds; super.stop runs either way.
        player = null;
      } catch (Exception e) {
        Log.i("DIO_SDK", "Cannot stop player");
      }
    }
    super.stop();
  }

  public void useOutputTarget(OutputTarget output) {
    if (player == null || output == this.outputTarget) {
      return;
    }
    this.outputTarget = output;
    int audioUsage = C.USAGE_VOICE_COMMUNICATION;
    // Speaker switches to media usage. Bluetooth keeps the initial voice-communication usage, and
    // Earpiece and Handset also use voice communication.
    switch (output) {
      case Bluetooth:
        break;
      case Speaker:
        audioUsage = C.USAGE_MEDIA;
        break;
      default:
        audioUsage = C.USAGE_VOICE_COMMUNICATION;
        break;
    }
    if (isPlaying()) {
      player.pause();
      this.setAudioUsage(audioUsage);
      // Playback resumes after 500 ms on a Handler bound to the calling thread's looper. playMedia
      // checks for null in case stop ran in the meantime.
      new Handler().postDelayed(this::playMedia, 500);
    } else {
      this.setAudioUsage(audioUsage);
      // stop then prepare makes the player load again with the new attributes without starting
      // playback.
      player.stop();
      player.prepare();
    }
  }

  private void playMedia() {
    if (player != null) {
      player.play();
    }
  }

  private void setAudioUsage(int usage) {
    // With false, ExoPlayer does not manage audio focus.
    player.setAudioAttributes(new AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .setUsage(usage).build(), false);
  }

  @Override
  protected boolean isViewable() {
    return false;
  }
}
