package com.calsavex.ads.placements;

import android.graphics.Color;
import android.graphics.Typeface;

import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.containers.InterscrollerContainer;

/** Stand-in for the Display.io SDK's interscroller placement and its look (header, footer, reveal). */
public class InterscrollerPlacement extends Placement implements InlinePlacementInterface {
    public static final int DEFAULT_HEADER_BACKGROUND_COLOR = Color.parseColor("#4D4A4A");

    private boolean reveal = true;
    private boolean showHeader = true;
    private boolean showTapHint = true;
    private int backGroundColor = Color.BLACK;
    private int headerColor = Color.WHITE;
    private int headerBackgroundColor = DEFAULT_HEADER_BACKGROUND_COLOR;
    private String headerText = "Scroll to continue with content";
    private float headerTextSize = 12f;
    private Typeface headerTextFont;
    private int footerColor = Color.WHITE;
    private int footerBackgroundColor = DEFAULT_HEADER_BACKGROUND_COLOR;

    public InterscrollerPlacement(String id, String name) {
        super(id, name);
        type = AdUnitType.INTERSCROLLER;
    }

    @Override
    public InterscrollerContainer getContainer(String requestId) {
        return new InterscrollerContainer(this, requestId);
    }

    public boolean isReveal() { return reveal; }
    public void setReveal(boolean reveal) { this.reveal = reveal; }
    public boolean isShowHeader() { return showHeader; }
    public boolean isShowTapHint() { return showTapHint; }
    public int getBackGroundColor() { return backGroundColor; }
    public int getHeaderColor() { return headerColor; }
    public int getHeaderBackgroundColor() { return headerBackgroundColor; }
    public String getHeaderText() { return headerText; }
    public float getHeaderTextSize() { return headerTextSize; }
    public Typeface getHeaderTextFont() { return headerTextFont; }
    public int getFooterColor() { return footerColor; }
    public int getFooterBackgroundColor() { return footerBackgroundColor; }
}
