package com.calsavex.ads.containers;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.placements.InfeedPlacement;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Display.io SDK's frame of an infeed video: an ad label and the advertiser above
 * the video, a call-to-action button below it. In headline mode (after goToHeadlineMode's
 * transform) the frame turns into a slim bar over the video with its own call-to-action label.
 */
public class InfeedVideoCoverLayout extends LinearLayout {
    public interface OnTransformFinishListener {
        void onTransformFinish();
    }

    private final boolean fullWidth;
    private final TextView adLabel;
    private final TextView advertiser;
    private final TextView ctaButtonInfeed;
    private final TextView ctaButtonLabelHeadline;
    private final RelativeLayout videoFrame;
    private final LinearLayout topBar;
    private final List<OnTransformFinishListener> transformFinishListeners = new ArrayList<>();
    private boolean allowSwipeOff = true;
    private boolean applyHeadline;
    private boolean inHeadlineState;

    public InfeedVideoCoverLayout(Context context, boolean fullWidth, boolean showTitle, String adLabelText, boolean showButton,
                                  String ctaText, boolean showAdvertiser, String advertiserText) {
        super(context);
        this.fullWidth = fullWidth;
        setOrientation(VERTICAL);
        topBar = new LinearLayout(context);
        adLabel = text(context, adLabelText, showTitle);
        advertiser = text(context, advertiserText, showAdvertiser);
        topBar.addView(adLabel);
        topBar.addView(advertiser);
        ctaButtonLabelHeadline = text(context, ctaText, false);
        topBar.addView(ctaButtonLabelHeadline);
        addView(topBar);
        videoFrame = new RelativeLayout(context);
        addView(videoFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        ctaButtonInfeed = text(context, ctaText, showButton);
        ctaButtonInfeed.setGravity(Gravity.CENTER);
        addView(ctaButtonInfeed, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView text(Context context, String text, boolean shown) {
        TextView view = new TextView(context);
        view.setText(text);
        int padding = AdUnit.getPxToDp(4);
        view.setPadding(padding, padding, padding, padding);
        view.setVisibility(shown ? VISIBLE : GONE);
        return view;
    }

    public void addVideoView(View videoView) {
        videoFrame.addView(videoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /** Takes the placement's colours, fonts and text sizes. */
    public void customizeLayout(InfeedPlacement placement) {
        setBackgroundColor(placement.getFrameBackgroundInfeedColor());
        style(adLabel, placement.getAdLabelTextInfeedColor(), placement.getAdLabelTextSize(), placement.getAdLabelTextFont());
        style(advertiser, placement.getAdvertiserTextColor(), placement.getAdvertiserTextSize(), placement.getAdvertiserTextFont());
        style(ctaButtonInfeed, placement.getCtaButtonTextInfeedColor(), placement.getCtaButtonTextSize(), placement.getCtaButtonTextFont());
        style(ctaButtonLabelHeadline, placement.getCtaButtonTextHeadlineColor(), placement.getCtaButtonTextSize(), placement.getCtaButtonTextFont());
        GradientDrawable button = new GradientDrawable();
        button.setColor(placement.getCtaButtonInfeedColor());
        button.setStroke(AdUnit.getPxToDp(1), placement.getCtaButtonContourInfeedColor());
        ctaButtonInfeed.setBackground(button);
        topBar.setBackgroundColor(placement.getFrameBackgroundInfeedColor());
    }

    private static void style(TextView view, int color, float size, android.graphics.Typeface font) {
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        if (font != null) view.setTypeface(font);
    }

    /** Turns the frame into the headline bar; the transform listeners hear when it is done. */
    public void goToHeadlineMode() {
        ctaButtonInfeed.setVisibility(GONE);
        ctaButtonLabelHeadline.setVisibility(VISIBLE);
        inHeadlineState = true;
        for (OnTransformFinishListener listener : new ArrayList<>(transformFinishListeners)) listener.onTransformFinish();
    }

    public void addOnTransformFinishListener(OnTransformFinishListener listener) {
        transformFinishListeners.add(listener);
    }

    public void updateCtaButtonText(String text) {
        ctaButtonInfeed.setText(text);
        ctaButtonLabelHeadline.setText(text);
    }

    public View getCtaButtonInfeed() {
        return ctaButtonInfeed;
    }

    public View getCtaButtonLabelHeadline() {
        return ctaButtonLabelHeadline;
    }

    public boolean isInHeadlineState() {
        return inHeadlineState;
    }

    public boolean isApplyHeadline() {
        return applyHeadline;
    }

    public void setApplyHeadline(boolean applyHeadline) {
        this.applyHeadline = applyHeadline;
    }

    public void setAllowSwipeOff(boolean allowSwipeOff) {
        this.allowSwipeOff = allowSwipeOff;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }
}
