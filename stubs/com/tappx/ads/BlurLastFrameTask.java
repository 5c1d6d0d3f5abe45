// Stand-in for the Tappx SDK's last-frame blur (not in this build): it takes the frame at the end of the video at the
// URL it is given, blurs it by scaling it down and up again, and shows it in the image view.
package com.tappx.ads;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.HashMap;

public class BlurLastFrameTask extends AsyncTask<String, Void, Bitmap> {

    private final MediaMetadataRetriever retriever;
    private final ImageView imageView;
    private final int durationMs;

    public BlurLastFrameTask(MediaMetadataRetriever retriever, ImageView imageView, int durationMs) {
        this.retriever = retriever;
        this.imageView = imageView;
        this.durationMs = durationMs;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            retriever.setDataSource(params[0], new HashMap<String, String>());
            Bitmap frame = retriever.getFrameAtTime(durationMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
            Bitmap small = Bitmap.createScaledBitmap(frame, Math.max(1, frame.getWidth() / 16),
                    Math.max(1, frame.getHeight() / 16), true);
            return Bitmap.createScaledBitmap(small, frame.getWidth(), frame.getHeight(), true);
        } catch (RuntimeException e) {
            Logger.error("No last frame to blur", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
