/*
 * Draws a thin progress bar as the background of a host view and positions that view along the
 * bottom edge of an anchor. The constructor gives the host a generated id, installs the drawable,
 * and sets layout params 5 dp high and parent-wide, aligned to the anchor's bottom, left and
 * right. setProgress stores the value and invalidates the drawable, which repaints a
 * half-transparent white track and then the filled part.
 */
package com.tappx.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RelativeLayout;

public class ProgressController {

    private static final class ProgressDrawable extends BaseDrawable {

        private final Paint backgroundPaint;
        private final Paint progressPaint;
        private static final int accentColor = Color.parseColor("");
        private float progress;

        public ProgressDrawable() {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.WHITE);
            backgroundPaint.setAlpha(128); // 50%
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setAntiAlias(true);

            progressPaint = new Paint();
            progressPaint.setColor(accentColor);
            progressPaint.setStyle(Paint.Style.FILL);
            progressPaint.setAntiAlias(true);
        }

        public void setProgress(float progress) {
            this.progress = progress;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRect(getBounds(), backgroundPaint);
            // The filled part ends at right * progress, so progress is a fraction from 0 to 1:
            // bounds 0..400 with 0.25 fill 0..100.
            canvas.drawRect(
                    getBounds().left, getBounds().top, getBounds().right * progress, getBounds().bottom, progressPaint
            );
        }

    }

    private final ProgressView host;
    private final ProgressDrawable drawable;

    public ProgressController(Context context, ProgressView host, int anchorId) {
        this.host = host;
        this.host.setId((int) ViewIdGenerator.generateId());
        this.drawable = new ProgressDrawable();

        host.setBackground(drawable);

        int height = DisplayUtils.dpToPx(5.0F, context);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, height);

        // These rules take effect only when the host's parent is a RelativeLayout that also
        // contains the anchor.
        params.addRule(
                RelativeLayout.ALIGN_BOTTOM, anchorId);
        params.addRule(
                RelativeLayout.ALIGN_RIGHT, anchorId);
        params.addRule(
                RelativeLayout.ALIGN_LEFT, anchorId);
        host.setLayoutParams(params);
    }

    public void setProgress(float progress) {
        drawable.setProgress(progress);
    }

}
