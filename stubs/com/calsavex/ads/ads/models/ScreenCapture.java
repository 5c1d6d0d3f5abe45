package com.calsavex.ads.ads.models;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** Stand-in for the Display.io SDK's screen capture of a shown ad: its picture, sizes and visible part. */
public class ScreenCapture {
    public final Bitmap bitmap;
    public final int containerWidth;
    public final int containerHeight;
    public final int adWidth;
    public final int adHeight;
    public final Rect visibleRect;

    public ScreenCapture(Bitmap bitmap, int containerWidth, int containerHeight, int adWidth, int adHeight, Rect visibleRect) {
        this.bitmap = bitmap;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.visibleRect = visibleRect;
    }
}
