/*
 * Holds the styling settings for in-feed ads (fonts, colours, text sizes and two layout flags) and
 * creates an InfeedContainer for a given request id. Most colours come in pairs, one for the
 * infeed layout and one for the headline layout, each with its own getter and setter. The settings
 * are plain mutable fields with no checks, so the container reads back whatever a caller last set.
 * ORTB loading is forwarded to the shared logic in Placement.
 */
package com.calsavex.ads.placements;

import android.graphics.Color;
import android.graphics.Typeface;

import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.containers.InfeedContainer;

public class InfeedPlacement extends Placement implements InlinePlacementInterface {

    /**
     * The three fonts start as null and stay null until their setters are called, so their getters
     * can return null.
     */
    private Typeface ctaButtonTextFont;
    private Typeface adLabelTextFont;
    private Typeface advertiserTextFont;
    private boolean fullWidth = false;
    private boolean showTimer = false;
    /**
     * Frame backgrounds default to two fixed parsed colours, one per layout, and are parsed once
     * per instance at construction.
     */
    private int frameBackgroundInfeedColor = Color.parseColor("#9B9898");
    private int frameBackgroundHeadlineColor = Color.parseColor("#4D4A4A");
    /**
     * The filled CTA button colours default to 0, unlike the contour and text colours, which
     * default to Color.WHITE.
     */
    private int ctaButtonInfeedColor = 0;
    private int ctaButtonHeadlineColor = 0;
    private int ctaButtonContourInfeedColor = Color.WHITE;
    private int ctaButtonContourHeadlineColor = Color.WHITE;
    private int ctaButtonTextInfeedColor = Color.WHITE;
    /**
     * The text sizes default to 14 for CTA text, 11 for the ad label and 14 for advertiser text.
     * Their setters accept any float, including zero or negative values.
     */
    private float ctaButtonTextSize = 14f;
    private int ctaButtonTextHeadlineColor = Color.WHITE;
    private int adLabelTextInfeedColor = Color.WHITE;
    private int adLabelTextHeadlineColor = Color.WHITE;
    private float adLabelTextSize = 11f;
    private int advertiserTextColor = Color.WHITE;
    private float advertiserTextSize = 14f;
    private int bottomLineColor = Color.WHITE;

    public InfeedPlacement(String id, String name) {
        super(id, name);
        // Sets the type field, which Placement's constructor does not assign, so this placement
        // reports itself as INFEED.
        type = AdUnitType.INFEED;
    }

    /**
     * A fresh container is built on every call and nothing is cached, so two calls with the same
     * requestId give two separate containers.
     */
    @Override
    public InfeedContainer getContainer(String requestId) {
        return new InfeedContainer(this, requestId);
    }

    public Typeface getAdLabelTextFont() {
        return adLabelTextFont;
    }

    public int getAdLabelTextHeadlineColor() {
        return adLabelTextHeadlineColor;
    }

    public int getAdLabelTextInfeedColor() {
        return adLabelTextInfeedColor;
    }

    public float getAdLabelTextSize() {
        return adLabelTextSize;
    }

    public int getAdvertiserTextColor() {
        return advertiserTextColor;
    }

    public Typeface getAdvertiserTextFont() {
        return advertiserTextFont;
    }

    public float getAdvertiserTextSize() {
        return advertiserTextSize;
    }

    public int getBottomLineColor() {
        return bottomLineColor;
    }

    public int getCtaButtonContourHeadlineColor() {
        return ctaButtonContourHeadlineColor;
    }

    public int getCtaButtonContourInfeedColor() {
        return ctaButtonContourInfeedColor;
    }

    public int getCtaButtonHeadlineColor() {
        return ctaButtonHeadlineColor;
    }

    public int getCtaButtonInfeedColor() {
        return ctaButtonInfeedColor;
    }

    public Typeface getCtaButtonTextFont() {
        return ctaButtonTextFont;
    }

    public int getCtaButtonTextHeadlineColor() {
        return ctaButtonTextHeadlineColor;
    }

    public int getCtaButtonTextInfeedColor() {
        return ctaButtonTextInfeedColor;
    }

    public float getCtaButtonTextSize() {
        return ctaButtonTextSize;
    }

    public int getFrameBackgroundHeadlineColor() {
        return frameBackgroundHeadlineColor;
    }

    public int getFrameBackgroundInfeedColor() {
        return frameBackgroundInfeedColor;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    public boolean isShowTimer() {
        return showTimer;
    }

    /**
     * Delegates to Placement.newORTBRequest, which initialises the bid response. On success it
     * registers the request and reports the loaded ad, or any failure, through the listener.
     */
    public void loadInfeedFromORTB(String bidResponse, OnORTBLoadListener listener) {
        this.newORTBRequest(bidResponse, listener);
    }

    public void setAdLabelTextFont(Typeface adLabelTextFont) {
        this.adLabelTextFont = adLabelTextFont;
    }

    /**
     * The colour setters that take Integer unbox into an int field, so passing null throws
     * NullPointerException. The int-typed setters for advertiser text and bottom line cannot
     * receive null.
     */
    public void setAdLabelTextHeadlineColor(Integer adLabelTextHeadlineColor) {
        this.adLabelTextHeadlineColor = adLabelTextHeadlineColor;
    }

    public void setAdLabelTextInfeedColor(Integer adLabelTextInfeedColor) {
        this.adLabelTextInfeedColor = adLabelTextInfeedColor;
    }

    public void setAdLabelTextSize(float adLabelTextSize) {
        this.adLabelTextSize = adLabelTextSize;
    }

    public void setAdvertiserTextColor(int advertiserTextColor) {
        this.advertiserTextColor = advertiserTextColor;
    }

    public void setAdvertiserTextFont(Typeface advertiserTextFont) {
        this.advertiserTextFont = advertiserTextFont;
    }

    public void setAdvertiserTextSize(float advertiserTextSize) {
        this.advertiserTextSize = advertiserTextSize;
    }

    public void setBottomLineColor(int bottomLineColor) {
        this.bottomLineColor = bottomLineColor;
    }

    public void setCtaButtonContourHeadlineColor(Integer ctaButtonContourHeadlineColor) {
        this.ctaButtonContourHeadlineColor = ctaButtonContourHeadlineColor;
    }

    public void setCtaButtonContourInfeedColor(Integer ctaButtonContourInfeedColor) {
        this.ctaButtonContourInfeedColor = ctaButtonContourInfeedColor;
    }

    public void setCtaButtonHeadlineColor(Integer ctaButtonHeadlineColor) {
        this.ctaButtonHeadlineColor = ctaButtonHeadlineColor;
    }

    public void setCtaButtonInfeedColor(Integer ctaButtonInfeedColor) {
        this.ctaButtonInfeedColor = ctaButtonInfeedColor;
    }

    public void setCtaButtonTextFont(Typeface ctaButtonTextFont) {
        this.ctaButtonTextFont = ctaButtonTextFont;
    }

    public void setCtaButtonTextHeadlineColor(Integer ctaButtonTextHeadlineColor) {
        this.ctaButtonTextHeadlineColor = ctaButtonTextHeadlineColor;
    }

    public void setCtaButtonTextInfeedColor(Integer ctaButtonTextInfeedColor) {
        this.ctaButtonTextInfeedColor = ctaButtonTextInfeedColor;
    }

    public void setCtaButtonTextSize(float ctaButtonTextSize) {
        this.ctaButtonTextSize = ctaButtonTextSize;
    }

    public void setFrameBackgroundHeadlineColor(Integer frameBackgroundHeadlineColor) {
        this.frameBackgroundHeadlineColor = frameBackgroundHeadlineColor;
    }

    public void setFrameBackgroundInfeedColor(Integer frameBackgroundInfeedColor) {
        this.frameBackgroundInfeedColor = frameBackgroundInfeedColor;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public void setShowTimer(boolean showTimer) {
        this.showTimer = showTimer;
    }
}
