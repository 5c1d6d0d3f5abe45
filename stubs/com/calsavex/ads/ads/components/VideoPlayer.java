/*
 * Subclasses supply the media: surfaceCreated() passes the surface on only once isReadyToPlay() is
 * true. startVideoSession() hooks the inherited timer so each tick shows the seconds left, reveals
 * Skip once elapsed time reaches skipAfter, and moves any progress bar. isStarted guards the first
 * sound state and the start notice. render() reads the timer and sound-control setters once, so
 * set them before it. adjustVideoSize() letterboxes: a 1080x1920 layout with a 1920x1080 video
 * gets a 1080x607 surface. stop() clears the click and skip listeners but keeps the sound
 * listener.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calsavex.ads.ads.AdUnit;
import com.iab.omid.library.displayio.adsession.media.MediaEvents;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Display.io SDK's video player view and its controls. render() builds a layout
 * with the video surface, a countdown, a sound toggle and, for a skippable ad, a skip button that
 * shows after skipAfter seconds; playback starts once the surface exists and the media is prepared.
 * Taps on the video go to the click listeners.
 */
public abstract class VideoPlayer extends BaseMediaPlayer implements SurfaceHolder.Callback {
    public interface OnClickListener {
        void onClick();
    }

    public interface OnSoundToggleListener {
        void onSoundToggle(boolean shouldEnable);
    }

    public interface OnSkipListener {
        void onSkip();
    }

    protected boolean isPrepared;
    protected WeakReference<Context> ctx;
    protected VideoBehaviorController videoBehaviorController = VideoBehaviorController.factory(0);
    protected MediaEvents omMediaEvents;
    private final boolean muted;
    private final List<OnClickListener> onClickListeners = new ArrayList<>();
    private final List<OnSkipListener> onSkipListeners = new ArrayList<>();
    private OnSoundToggleListener onSoundToggleListener;
    private boolean skippable;
    private int skipAfter;
    private boolean showSoundControl = true;
    private boolean showTimer;
    private boolean soundControlsOnTop;
    private boolean soundEnabled;
    private RelativeLayout layout;
    private SurfaceView surfaceView;
    private TextView timerView;
    private TextView soundView;
    private TextView skipView;
    private ProgressBar progressBar;

    protected VideoPlayer(double duration, boolean muted) {
        super(duration);
        this.muted = muted;
    }

    /** A streaming player for streamed media, else a player of the downloaded file. */
    public static VideoPlayer factory(double duration, boolean muted, boolean stream, int width, int height) {
        return stream ? new StreamingVideoPlayer(duration, muted, width, height) : new LocalVideoPlayer(duration, muted);
    }

    public abstract void onSurfaceCreated(@NonNull SurfaceHolder surfaceHolder);

    protected abstract boolean isReadyToPlay();

    public abstract void reStart();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public void render(Context context) {
        ctx = new WeakReference<>(context);
        layout = new RelativeLayout(context);
        layout.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(surfaceView, videoParams);
        layout.setOnClickListener(v -> {
            for (OnClickListener listener : new ArrayList<>(onClickListeners)) listener.onClick();
        });
        timerView = label(context, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT);
        timerView.setVisibility(showTimer ? View.VISIBLE : View.GONE);
        soundView = label(context, soundControlsOnTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT);
        soundView.setVisibility(showSoundControl ? View.VISIBLE : View.GONE);
        soundView.setOnClickListener(v -> enableSound(!soundEnabled, true));
        skipView = label(context, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT);
        skipView.setText("Skip");
        skipView.setVisibility(View.GONE);
        skipView.setOnClickListener(v -> skip());
        showSound();
    }

    private TextView label(Context context, int vertical, int horizontal) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x80000000);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        int padding = AdUnit.getPxToDp(6);
        view.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(vertical);
        params.addRule(horizontal);
        layout.addView(view, params);
        return view;
    }

    private void skip() {
        signalEvent("skip");
        for (OnSkipListener listener : new ArrayList<>(onSkipListeners)) listener.onSkip();
    }

    public RelativeLayout getView() {
        return layout;
    }

    public SurfaceView getVideoView() {
        return surfaceView;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (isReadyToPlay()) onSurfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        pause();
    }

    /** Starts the countdown, the quartile events, the sound state and tells the start listeners. */
    protected void startVideoSession() {
        initTimer(getMediaDuration());
        addProgressEventsHandler();
        timer.addListener(new TimerListener() {
            @Override
            public void onFinish() {
                if (timerView != null) timerView.setText("0");
            }

            @Override
            public void onTick(int elapsedSeconds) {
                int remaining = (int) Math.max(0, Math.ceil(duration - elapsedSeconds));
                if (timerView != null) timerView.setText(String.valueOf(remaining));
                if (skippable && skipView != null && elapsedSeconds >= skipAfter) skipView.setVisibility(View.VISIBLE);
                if (progressBar != null && duration > 0) progressBar.setProgress((int) (100 * elapsedSeconds / duration));
            }
        });
        if (!isStarted) {
            enableSound(!muted, false);
            notifyStarted();
        }
    }

    /** Sound on or off; a user's toggle also fires the mute / unmute beacons and tells the sound listener. */
    public void enableSound(boolean enable, boolean fromUser) {
        soundEnabled = enable;
        showSound();
        if (fromUser) {
            signalEvent(enable ? "unmute" : "mute");
            if (onSoundToggleListener != null) onSoundToggleListener.onSoundToggle(enable);
        }
    }

    private void showSound() {
        if (soundView != null) soundView.setText(soundEnabled ? "Sound on" : "Muted");
    }

    /** Fits the surface into the layout, keeping the video's aspect ratio. */
    protected void adjustVideoSize(int videoWidth, int videoHeight) {
        if (layout == null || surfaceView == null || videoWidth <= 0 || videoHeight <= 0) return;
        int width = layout.getWidth();
        int height = layout.getHeight();
        if (width == 0 || height == 0) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        if ((long) width * videoHeight > (long) height * videoWidth) {
            params.width = height * videoWidth / videoHeight;
            params.height = height;
        } else {
            params.width = width;
            params.height = width * videoHeight / videoWidth;
        }
        surfaceView.setLayoutParams(params);
    }

    /** Plays while enough of the video is in view, as the behaviour controller says. */
    public void handleState(boolean visible) {
        videoBehaviorController.handleState(this, visible);
    }

    public void showProgressBar() {
        if (layout == null || progressBar != null) return;
        progressBar = new ProgressBar(layout.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AdUnit.getPxToDp(4));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(progressBar, params);
    }

    @Override
    protected boolean isViewable() {
        return ViewabilityMeasurer.isVisible(layout);
    }

    public void setOmMediaEvents(MediaEvents omMediaEvents) {
        this.omMediaEvents = omMediaEvents;
    }

    public void setVideoBehaviorController(VideoBehaviorController controller) {
        this.videoBehaviorController = controller;
    }

    public void addOnClickListener(OnClickListener listener) {
        onClickListeners.add(listener);
    }

    public void addOnSkipListener(OnSkipListener listener) {
        onSkipListeners.add(listener);
    }

    public void setOnSoundToggleListener(OnSoundToggleListener listener) {
        onSoundToggleListener = listener;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public void setSkipAfter(int seconds) {
        this.skipAfter = seconds;
    }

    public void setShowSoundControl(boolean show) {
        this.showSoundControl = show;
    }

    public void setShowTimer(boolean show) {
        this.showTimer = show;
    }

    public void setSoundControlsOnTop(boolean onTop) {
        this.soundControlsOnTop = onTop;
    }

    @Override
    public void stop() {
        super.stop();
        onClickListeners.clear();
        onSkipListeners.clear();
    }
}
