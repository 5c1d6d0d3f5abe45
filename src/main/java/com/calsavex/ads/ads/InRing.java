/*
 * Plays an audio-only ad that is never rendered as a view. The constructor reads the
 * primer-message flag from the placement. preload() checks the media data, builds an AudioPlayer
 * and hooks its start, completion and error callbacks to the event listener. It then downloads the
 * media and prepares the player once loading succeeds. Playback controls only take effect after
 * that, and a 300 by 250 end card can be offered as a companion view whose click pauses audio and
 * redirects.
 */
package com.calsavex.ads.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.components.AudioPlayer;
import com.calsavex.ads.ads.components.BaseMediaPlayer;
import com.calsavex.ads.ads.supers.MediaAd;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.exceptions.ErrorLevel;
import com.calsavex.ads.placements.InRingPlacement;
import com.calsavex.ads.tools.FileLoader;

import org.json.JSONObject;

public class InRing extends MediaAd {

    /**
     * Comes from the placement; set to true when the placement lookup throws DioSdkException.
     */
    private boolean primerMessage;

    protected AudioPlayer player;

    public InRing(JSONObject adObject) {
        super(adObject);
        adUnitType = AdUnitType.INRING;

        try {
            // Only DioSdkException is caught here, so that is the only failure that selects the
            // default.
            InRingPlacement placement = ((InRingPlacement)Controller.getInstance().getPlacement(placementId));
            primerMessage = placement.getPrimerMessage();
        } catch (DioSdkException e) {
            primerMessage = true;
        }
    }

    public static AdUnit factory(JSONObject adObject) {
        return new InRing(adObject);
    }

    @Override
    protected void callImpBeacons() {
        // Impressions are reported through the player, which preload creates once the media data
        // is valid.
        player.impressed();
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public int getWidth() {
        // An audio unit has no visual size, so width and height are both reported as zero.
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    protected void getScreenScreenCapture(ScreenCaptureListener listener) {}

    @Override
    public void close() {
        super.close();
        if (player != null) {
            player.stop();
        }
    }

    @Nullable
    public View getCompanionAd() {
        if (!isEndCardAvailable()) {
            return null;
        }

        // Only an end card of exactly 300 by 250 is offered; any other size, or no end card,
        // returns null.
        if (endCard.getWidth() == 300 && endCard.getHeight() == 250) {
            View endcardView = this.endCard.getView();
            ViewGroup.LayoutParams eclp = endcardView.getLayoutParams();
            eclp.width = AdUnit.getPxToDp(this.endCard.getWidth());
            eclp.height = AdUnit.getPxToDp(this.endCard.getHeight());
            endcardView.setLayoutParams(eclp);

            // Each call installs a fresh click listener, so the latest one routes clicks to
            // onEndcardClick.
            this.endCard.setEndcardClickListener((endCardUrl) -> {
                onEndcardClick(endCardUrl);
            });

            return endcardView;
        }

        return  null;
    }

    public int getMediaDuration() {
        return this.mediaDuration;
    }

    public void pause() {
        if (this.player != null) {
            this.player.pause();
        }
    }

    public void play() {
        if (this.player != null) {
            this.player.resume();
        }
    }

    public void setOutput(AudioPlayer.OutputTarget outputTarget) {
        if (this.player != null) {
            this.player.useOutputTarget(outputTarget);
        }
    }

    @Override
    public void preload() {
        // Invalid media data ends preload before a player exists, so player stays null. setOutput,
        // close, pause and play check for this.
        if (!mediaData.isValid()) {
            this.broadcastPreloadError(new DIOError(
                    DioErrorCode.ErrorLoading,
                    new Error("Invalid media data")
            ));

            return;
        }


        // The player exists only from here on, after validation has passed.
        player = new AudioPlayer(this.mediaDuration, primerMessage);
        player.setEvents(this.trackingEvents);

        player.addOnCompleteListener(new BaseMediaPlayer.OnCompletionListener() {
            @Override
            public void onComplete() {
                if (eventListener != null) {
                    eventListener.onAdCompleted(InRing.this);
                }
            }
        });

        player.addOnStartListener(new BaseMediaPlayer.OnStartListener() {
            @Override
            public void onStart() {
               // The impression is marked at playback start, before listeners hear onAdStarted.
               markImpressed();

               if (eventListener != null) {
                   eventListener.onAdStarted(InRing.this);
               }
            }
        });

        player.addOnErrorListener(new BaseMediaPlayer.OnErrorListener() {
            @Override
            public void onError(DIOError error) {
                if (eventListener != null) {
                    // Playback errors surface as onFailedToShow, not as preload errors.
                    eventListener.onFailedToShow(InRing.this);
                }
            }
        });

        FileLoader fileLoader = new FileLoader(this.mediaData.getMediaUrl());
        // The player is prepared from the loader's URI only in onLoaded; a load failure becomes a
        // preload error instead.
        fileLoader.setListener(new FileLoader.OnLoadedListener() {
            @Override
            public void onLoadError() {
                broadcastPreloadError(new DIOError(
                        DioErrorCode.ErrorLoading,
                        new Error("Error preloading media")
                ));
            }

            @Override
            public void onLoaded() {
                player.prepareMediaPlayer(context.get(), fileLoader.getUri(), onMediaPlayerPreparedListener);
            }
        });

        fileLoader.exec();
        // Only the valid-media path reaches this load metric, because the early return above skips
        // it.
        this.callMetricAdLoad();
    }

    @Override
    public void render(Context context) throws DioSdkInternalException {
        // Always throws; this unit is driven through play, pause and setOutput instead of a view.
        throw new DioSdkInternalException("InRing ad unit is not supposed to be rendered", ErrorLevel.ErrorLevelError);
    }

    @Override
    public void toggleSound(boolean soundEnabled) {}

    private void onEndcardClick(String clickUrl) {
        // Audio is paused before the click beacon and redirect, so playback stops while the user
        // leaves.
        this.pause();
        this.callBeacon(this.dioClickTrackingBeacon());
        this.redirect(clickUrl);
    }
}
