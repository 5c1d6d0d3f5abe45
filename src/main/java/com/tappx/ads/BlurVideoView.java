/*
 * Video view that fits its measured size to the video's aspect ratio once setVideoSize has given
 * positive dimensions, and can blur the last frame into an ImageView on a background task. The
 * metadata retriever made in the constructor is passed to every blur task, and only the latest
 * task is kept, so cancelBlur affects just that one.
 */
package com.tappx.ads;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.VideoView;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

/**
 * VideoView that keeps the video's aspect ratio and can show a blurred copy of its last frame.
 */
public class BlurVideoView extends VideoView {

    private BlurLastFrameTask blurTask;
    private MediaMetadataRetriever retriever;
    private int videoWidth;
    private int videoHeight;

    public BlurVideoView(Context context) {
        super(context);
        retriever = new MediaMetadataRetriever();
    }

    public void blurLastFrame(ImageView imageView, String url) {
        if(retriever != null) {
            blurTask = new BlurLastFrameTask(
                            retriever,
                            imageView,
                            getDuration()
            );
            try {
                // A failure to start the task is logged, not thrown.
                ThreadUtils.executeAsync(blurTask, new String[] {url});
            } catch (Exception e) {
                Logger.error("Failed to blur last video frame", e);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Until setVideoSize supplies positive values both sizes are 0, so the measure specs alone
        // decide the result.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        if (videoWidth > 0 && videoHeight > 0) {

            // shrink one side so the video's aspect ratio is kept
            if ( videoWidth * height  > width * videoHeight ) {
                // Example: a 1920x1080 video in a 1000x1000 box gives 1920*1000 > 1000*1080, so
                // height becomes 1000*1080/1920 = 562 after integer division.
                height = width * videoHeight / videoWidth;
            } else if ( videoWidth * height  < width * videoHeight ) {
                // Here the video is relatively narrower: 1080x1920 in 1000x1000 keeps height and
                // sets width to 562; equal ratios change neither side.
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    public void cancelBlur() {
        // A finished task is left alone; cancel(true) may interrupt one that is still running.
        if(blurTask != null && blurTask.getStatus() != AsyncTask.Status.FINISHED) {
            blurTask.cancel(true);
        }
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is first reported to a touch-detection utility and then dispatched normally.
        DetectTouchUtils.viewOnTouch("com.tappx", this, event);
        return super.dispatchTouchEvent(event);
    }

}
