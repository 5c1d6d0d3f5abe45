/*
 * Builds interscroller ads from ad JSON, along with the Android views that decorate them: a header
 * strip, a footer used only while dwelling, a thin progress bar and a tap hint. createAd reads the
 * "subtype" field and builds either a web-view display ad or a video ad. Each subtype reads its
 * flags from the InterscrollerPlacement found by its placement id, and falls back to defaults when
 * that lookup throws. During render, each ad adds its header as the last child of its layout, adds
 * the footer only when dwellTime is positive, and starts a ViewabilityMeasurer whose callback
 * marks the impression once viewability reaches impTrackingInView. close stops tracking and sets
 * the disposed flag.
 */
package com.calsavex.ads.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;

import com.calsavex.ads.Controller;
import com.calsavex.ads.R;
import com.calsavex.ads.ads.components.BaseMediaPlayer;
import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.components.VideoBehaviorController;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InterscrollerAdInterface;
import com.calsavex.ads.ads.supers.VideoAd;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.mediation.MediatedInterscroller;
import com.calsavex.ads.placements.InterscrollerPlacement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Interscroller {
    public static final int HEADER_TEXT_PADDING = 5;
    /**
     * Size of the header strip before scaling through AdUnit.getPxToDp; the display ad's web view
     * and the video view are also offset by this value so that content starts below the header.
     */
    public static final int HEADER_HEIGHT = 28;
    public static final int FOOTER_HEIGHT = 28;
    public static final int HEADER_TEXT_SIZE = 14;
    public static final String TAP_TO_LEARN_MORE = "Tap to Learn More";


    /**
     * Builds the dwell footer. It is returned hidden (GONE), pushed down by its own height and
     * raised by elevation, so a caller must make it visible and move it back for it to show.
     */
    public static RelativeLayout createFooter(String placementId) {
        int textColor;
        int backgroundColor;

        // Every builder here uses the application context, so the views hold no reference to an
        // Activity.
        Context context = Controller.getInstance().getContext().getApplicationContext();

        try {
            // The cast assumes the sub-placement registered for INTERSCROLLER is an
            // InterscrollerPlacement; only DioSdkException is caught below.
            InterscrollerPlacement interscrollerPlacement = (InterscrollerPlacement) Controller.getInstance().getInlineSubPlacement(placementId, AdUnitType.INTERSCROLLER);
            textColor = interscrollerPlacement.getFooterColor();
            backgroundColor = interscrollerPlacement.getFooterBackgroundColor();

        } catch (DioSdkException e) {
            e.printStackTrace();
            // Fallback colours when the placement lookup fails: white text on the placement
            // class's default header background.
            textColor = Color.WHITE;
            backgroundColor = InterscrollerPlacement.DEFAULT_HEADER_BACKGROUND_COLOR;
        }

        String text = "Scroll to continue with content";
        RelativeLayout topLayout = new RelativeLayout(context);
        topLayout.setBackgroundColor(Color.TRANSPARENT);
        topLayout.setPadding(0, 0, 0, 0);

        // These RelativeLayout params with ALIGN_PARENT_BOTTOM pin the footer to the bottom only
        // when its parent is a RelativeLayout.
        RelativeLayout.LayoutParams rootContainerParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AdUnit.getPxToDp(FOOTER_HEIGHT));
        rootContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        topLayout.setLayoutParams(rootContainerParams);


        TextView footer = new TextView(context);
        footer.setText(text);

        footer.setTextSize(HEADER_TEXT_SIZE);
        footer.setTypeface(null, Typeface.BOLD);
        footer.setPadding(AdUnit.getPxToDp(HEADER_TEXT_PADDING), AdUnit.getPxToDp(HEADER_TEXT_PADDING),
                AdUnit.getPxToDp(HEADER_TEXT_PADDING), AdUnit.getPxToDp(HEADER_TEXT_PADDING));
        footer.setGravity(Gravity.CENTER_HORIZONTAL);

        footer.setTextColor(textColor);
        footer.setBackgroundColor(backgroundColor);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        footer.setLayoutParams(params);

        LinearLayout outerLayout = new LinearLayout(context);
        outerLayout.setOrientation(LinearLayout.HORIZONTAL);
        outerLayout.setBackgroundColor(Color.TRANSPARENT);
        outerLayout.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        outerLayout.setLayoutParams(layoutParams);
        outerLayout.addView(footer);


        topLayout.addView(outerLayout);
        // The elevation uses the same scaled value as the footer height, so the footer draws above
        // sibling views that have no elevation.
        ViewCompat.setElevation(topLayout, AdUnit.getPxToDp(FOOTER_HEIGHT));
        // The footer starts shifted down by its full height, which places it just below its
        // resting spot until something translates it back.
        topLayout.setTranslationY(AdUnit.getPxToDp(FOOTER_HEIGHT));
        topLayout.setVisibility(View.GONE);

        return topLayout;
    }

    /**
     * Builds the header strip. Its text, size, font, colours and visibility come from the
     * placement; forceHeader, which both ads pass as isDwell(), changes the default wording and
     * makes the strip take all touches.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static RelativeLayout createHeader(String placementId, boolean forceHeader) {
        String text = "Scroll to continue with content";
        int textColor;
        int backgroundColor;
        // These defaults stay in place when the lookup throws; in that case only the two colours
        // are reset, so the text stays the default phrase.
        boolean showHeader = true;
        Typeface typeface = null;
        float textSize = HEADER_TEXT_SIZE;

        Context context = Controller.getInstance().getContext().getApplicationContext();

        try {
            InterscrollerPlacement interscrollerPlacement = (InterscrollerPlacement) Controller.getInstance().getInlineSubPlacement(placementId, AdUnitType.INTERSCROLLER);
            showHeader = interscrollerPlacement.isShowHeader();
            textColor = interscrollerPlacement.getHeaderColor();
            backgroundColor = interscrollerPlacement.getHeaderBackgroundColor();
            text = interscrollerPlacement.getHeaderText();
            textSize = interscrollerPlacement.getHeaderTextSize();
            typeface = interscrollerPlacement.getHeaderTextFont();

        } catch (DioSdkException e) {
            e.printStackTrace();
            textColor = Color.WHITE;
            backgroundColor = InterscrollerPlacement.DEFAULT_HEADER_BACKGROUND_COLOR;
        }

        // Only the untouched default phrase becomes "Sponsored"; custom header text from the
        // placement is kept even when forceHeader is set.
        if(forceHeader && text.equals("Scroll to continue with content")) {
            text = "Sponsored";
        }

        RelativeLayout topLayout = new RelativeLayout(context);
        topLayout.setBackgroundColor(Color.TRANSPARENT);
        topLayout.setPadding(0, 0, 0, 0);

        // FrameLayout params with TOP gravity, unlike the footer's RelativeLayout params, so the
        // strip sits at the top of a FrameLayout parent.
        FrameLayout.LayoutParams rootContainerParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AdUnit.getPxToDp(HEADER_HEIGHT));
        rootContainerParams.gravity = Gravity.TOP;

        topLayout.setLayoutParams(rootContainerParams);



        TextView header = new TextView(context);
        header.setText(text);

        header.setTextSize(textSize);


        // A placement font replaces the default bold style; without one, the system default face
        // is used in bold.
        if(typeface != null) {
            header.setTypeface(typeface);
        } else {
            header.setTypeface(null, Typeface.BOLD);
        }

        header.setPadding(AdUnit.getPxToDp(HEADER_TEXT_PADDING), AdUnit.getPxToDp(HEADER_TEXT_PADDING),
                AdUnit.getPxToDp(HEADER_TEXT_PADDING), AdUnit.getPxToDp(HEADER_TEXT_PADDING));
        header.setGravity(Gravity.CENTER_HORIZONTAL);

        header.setTextColor(textColor);
        header.setBackgroundColor(backgroundColor);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        header.setLayoutParams(params);

        LinearLayout outerLayout = new LinearLayout(context);
        outerLayout.setOrientation(LinearLayout.HORIZONTAL);
        outerLayout.setBackgroundColor(Color.TRANSPARENT);
        outerLayout.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        outerLayout.setLayoutParams(layoutParams);
        outerLayout.addView(header);
        topLayout.addView(outerLayout);

        // A hidden header is still built and returned, so callers always get a non-null layout to
        // add and store.
        if(!showHeader) {
            topLayout.setVisibility(View.GONE);
        }

        if(forceHeader) {
            // The listener returns true for every event, so the header takes each gesture that
            // lands on it, and touches do not reach the ad content beneath the strip while
            // dwelling.
            topLayout.setOnTouchListener((view, motionEvent) -> {
                onHeaderTouch(view, motionEvent);
                return true;
            });

            topLayout.setOnClickListener(Interscroller::onHeaderClick);
        }

        return topLayout;
    }

    private static boolean onHeaderTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    private static void onHeaderClick(View view) {
    }

    /**
     * Creates a horizontal progress bar with a white tint, starting at 0 and hidden. The caller
     * adds it to a layout and controls its visibility and progress.
     */
    public static ProgressBar initProgressBar() {
        Context context = Controller.getInstance().getContext().getApplicationContext();

        ProgressBar progressBar = new ProgressBar( context,null,
                android.R.attr.progressBarStyleHorizontal);

        progressBar.setProgress(0);   // Main Progress
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));

        RelativeLayout.LayoutParams pBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bar's height is forced to the scaled value of 4 after construction, overriding the
        // WRAP_CONTENT height given just above.
        pBarLayoutParams.height = AdUnit.getPxToDp(4);
        progressBar.setLayoutParams(pBarLayoutParams);
        progressBar.setBackgroundColor(Color.TRANSPARENT);

        // Uses the same elevation as the footer, so the bar is not drawn underneath it at the
        // bottom edge.
        ViewCompat.setElevation(progressBar, AdUnit.getPxToDp(FOOTER_HEIGHT));
        progressBar.setVisibility(View.GONE);

        return progressBar;
    }

    /**
     * Supplies two builders to AdUnitFactory.createWithMediationCheck: the MediatedInterscroller
     * constructor and the local subtype switch.
     */
    static AdUnit createAd(JSONObject adObject){
        return AdUnitFactory.createWithMediationCheck(
                adObject,
                MediatedInterscroller::new,
                Interscroller::createAdForSubtype
        );
    }
    /**
     * Maps the ad's subtype to a concrete ad. A missing subtype reads as an empty string through
     * optString, so it falls through to null just like an unknown one.
     */
    private static AdUnit createAdForSubtype(JSONObject adObject) {

        String subtype = adObject.optString("subtype");
        switch (subtype) {
            case "video":
                return new InterscrollerVideoAd(adObject);
            case "html":
                return new InterscrollerDisplayAd(adObject);
        }

        return null;
    }

    /**
     * Builds the tap hint overlay: a bottom-aligned, translucent row with an icon and the CTA
     * text, placed on a gray gradient.
     */
    private static RelativeLayout createTapToLearnMoreLayout(String ctaText) {
        Context context = Controller.getInstance().getContext().getApplicationContext();
        RelativeLayout tapToLearnMoreLayout = new RelativeLayout(context);
        tapToLearnMoreLayout.setBackgroundColor(Color.TRANSPARENT);
        tapToLearnMoreLayout.setGravity(Gravity.BOTTOM);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        tapToLearnMoreLayout.setLayoutParams(layoutParams);

        LinearLayout innerLayout = new LinearLayout(context);
        // A resource id is reused as the view id so the video ad can find this inner layout with
        // findViewById and attach its click handler.
        innerLayout.setId(R.string.tapToLearnMoreLayout);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        innerLayout.setBackground(AppCompatResources.getDrawable(Controller.getInstance().getContext(), R.drawable.gray_gradient));
        // The large top padding inside the 125-unit-high layout pushes the icon and text row
        // toward the bottom of the gradient.
        innerLayout.setPadding(5, AdUnit.getPxToDp(60), 5, 0);

        RelativeLayout.LayoutParams innerLayoutLp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AdUnit.getPxToDp(125));
        innerLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        innerLayout.setLayoutParams(innerLayoutLp);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_tap);
        imageView.setBackgroundColor(Color.TRANSPARENT);

        TextView tapToLearnMore = new TextView(context);
        tapToLearnMore.setText(ctaText);
        tapToLearnMore.setTextSize(15);
        tapToLearnMore.setTypeface(null, Typeface.BOLD);
        tapToLearnMore.setPadding(AdUnit.getPxToDp(HEADER_TEXT_PADDING), AdUnit.getPxToDp(HEADER_TEXT_PADDING), AdUnit.getPxToDp(HEADER_TEXT_PADDING), AdUnit.getPxToDp(HEADER_TEXT_PADDING));
        tapToLearnMore.setGravity(Gravity.START);

        tapToLearnMore.setTextColor(Color.WHITE);
        tapToLearnMore.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout rowLayout = new LinearLayout(context);
        // Half alpha on the row dims both the icon and the text together.
        rowLayout.setAlpha(0.5F);
        rowLayout.addView(imageView);
        rowLayout.addView(tapToLearnMore);

        innerLayout.addView(rowLayout);

        tapToLearnMoreLayout.addView(innerLayout);

        return tapToLearnMoreLayout;
    }

    /**
     * Interscroller backed by an HTML web view. Its header goes into adLayout, while the footer
     * and progress bar go into the container's layout.
     */
    public static class InterscrollerDisplayAd extends HtmlAd implements InterscrollerAdInterface {
        /**
         * Target width-to-height ratio (about 2:3) used by adjustLayoutSize to fit the web view.
         */
        public static final double BASE_ASPECT_RATIO = 0.6666;

        private boolean reveal;
        private boolean showHeader;

        private final ViewabilityMeasurer viewabilityMeasurer = new ViewabilityMeasurer(10);

        private RelativeLayout headerLayout;
        private RelativeLayout footerLayout;

        private boolean disposed = false;

        /**
         * Dwell duration from the ad JSON; 0 means no dwell. disableDwell also resets it to 0,
         * which turns isDwell off.
         */
        private int dwellTime;
        private int backgroundColor;

        public InterscrollerDisplayAd(JSONObject adObject) {
            super(adObject);

            this.adUnitType = AdUnitType.INTERSCROLLER;

            // A missing "dwellTime" gives 0, so such an ad gets no footer and no forced header.
            this.dwellTime = adObject.optInt("dwellTime", 0);

            try {
                InterscrollerPlacement interscrollerPlacement = (InterscrollerPlacement) Controller.getInstance().getInlineSubPlacement(this.placementId, AdUnitType.INTERSCROLLER);
                this.reveal = interscrollerPlacement.isReveal();
                this.showHeader = interscrollerPlacement.isShowHeader();
                this.backgroundColor = interscrollerPlacement.getBackGroundColor();

            } catch (DioSdkException e) {
                // On lookup failure, reveal and header are on and backgroundColor keeps its field
                // default.
                this.reveal = true;
                this.showHeader = true;
            }
        }

        /**
         * Needs adLayout from the HtmlAd setup; without it the ad reports onFailedToShow and
         * returns before beenRendered is set.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void render(Context context) {
            if (this.adLayout == null) {
                if (this.eventListener != null) {
                    this.eventListener.onFailedToShow(this);
                }
                return;
            }

            // Only a weak reference is kept, so the ad does not keep the caller's context alive.
            this.context = new WeakReference<>(context);

            this.renderComponents();
            this.beenRendered = true;
            // Viewability tracking starts only when the container opens, and only if no impression
            // has been recorded yet.
            this.container.setOnOpenListener(new Container.OnOpenListener() {
                @Override
                public void onOpen() {
                    if (!impressed) {
                        viewabilityMeasurer.addOnViewabilityChangeListener( new ViewabilityMeasurer.OnViewabilityChangeListener() {
                            // Per-listener memory of the last reported value, so repeated
                            // identical readings produce no events.
                            int lastViewability = 0;

                            @Override
                            public void onViewabilityChange(int viewability, ViewabilityMeasurer.POSITION position) {
                                // Zero readings and unchanged readings are dropped. For example,
                                // the sequence 0, 30, 30, 60 produces events only for 30 and 60.
                                if (viewability != 0 && this.lastViewability != viewability) {
                                    lastViewability = viewability;
                                    collectAndTriggerEvent(viewability);
                                    triggerEvent("viewabilityPosition", new JSONArray().put(viewability).put(position));

                                    // The first reading at or above impTrackingInView marks the
                                    // impression and registers an MRC impression with a 1000
                                    // argument; the impressed check stops it from happening twice.
                                    if(viewability >= impTrackingInView && !impressed) {

                                        markImpressed();
                                        registerMRCImpression(viewabilityMeasurer , 1000);
                                    }
                                }
                            }
                        });
                        // Tracks getView(), which is the container's layout, not the web view
                        // itself.
                        viewabilityMeasurer.track(getView());
                    }
                }
            });

            RelativeLayout.LayoutParams adLayoutParams;

            // The cast fails when adLayout carries params of another type; a fresh full-size set
            // is used instead.
            try {
                adLayoutParams = (RelativeLayout.LayoutParams) this.adLayout.getLayoutParams();
            } catch (Exception e) {
                adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }

            // Whatever params are used, they are reset to fill the parent with no margins before
            // the background colour is applied.
            adLayoutParams.setMargins(0, 0, 0, 0);
            adLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            adLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            this.adLayout.setLayoutParams(adLayoutParams);
            this.adLayout.setBackgroundColor(backgroundColor);

            // Added at the current child count, so the header is the top-most child of adLayout
            // and draws over the web content.
            headerLayout = Interscroller.createHeader(this.getPlacementId(), this.isDwell());
            this.adLayout.addView(headerLayout, this.adLayout.getChildCount());

            if(isDwell()) {
                this.footerLayout = Interscroller.createFooter(this.getPlacementId());

                // The footer goes into the container's layout, not adLayout, and stays hidden
                // until shown elsewhere.
                this.container.getLayout().addView(this.footerLayout);

            }

        }

        /**
         * Sets the web view's initial scale to the screen pixel height as a percentage of the ad
         * height. For example, 1920 px over a 480 height gives a scale of 400.
         */
        @Override
        protected void scaleWebView() {
            int pxHeight = Controller.getInstance().deviceDescriptor.getPxHeight();
            int adHeight = this.getHeight();

            // getHeight never returns 0, because it falls back to 480, so this division is always
            // defined.
            int scalePercents = (int) Math.round(((double) pxHeight / adHeight) * 100);

            if (scalePercents >= 0) {
                this.webView.setInitialScale(scalePercents);
            }
        }

        /**
         * Creates the shared progress bar and attaches it to the container layout; the returned
         * bar is still hidden.
         */
        @Override
        public ProgressBar addProgressBar() {
            ProgressBar progressBar = Interscroller.initProgressBar();

            this.container.getLayout().addView(progressBar);

            return progressBar;
        }


        /**
         * Fits the web view to the given size. In aspect-fit mode (scaleWebViewToAd == 1, or on a
         * second try) it keeps BASE_ASPECT_RATIO; otherwise it fills the area below the header.
         */
        @Override
        public void adjustLayoutSize(int width, int height, boolean secondTry) {
            // The header offset is 28 before scaling when the header is shown, and 0 otherwise.
            int headerheight;
            if(this.showHeader()) {
                headerheight = Interscroller.HEADER_HEIGHT;
            } else {
                headerheight = 0;
            }

            FrameLayout.LayoutParams webViewLP = (FrameLayout.LayoutParams) this.webView.getLayoutParams();
            if (this.scaleWebViewToAd == 1 || secondTry) {
                double currentRatio = ((double) width) / height;

                // Narrower than 2:3. For example, 1080x1920 gives 0.5625, so with no header the
                // height becomes 1080 and the width becomes (int)(1080 × 0.6666) = 719, centred
                // horizontally below the header.
                if (currentRatio < BASE_ASPECT_RATIO) {
                    webViewLP.height = width - AdUnit.getPxToDp(headerheight);
                    webViewLP.width = (int) (webViewLP.height  * BASE_ASPECT_RATIO);
                    webViewLP.topMargin = AdUnit.getPxToDp(headerheight);
                    webViewLP.gravity = Gravity.CENTER_HORIZONTAL;
                } else {
                    // Wider case. For example, 1080x1200 gives 0.9, so the height becomes
                    // (int)(1200 / 0.6666) = 1800 at full width, centred vertically with half the
                    // header offset.
                    webViewLP.height = (int) (height / BASE_ASPECT_RATIO);
                    webViewLP.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    // Integer division: 28 / 2 gives 14 before scaling, and 0 stays 0.
                    webViewLP.topMargin = AdUnit.getPxToDp(headerheight / 2);

                    webViewLP.gravity = Gravity.CENTER_VERTICAL;
                }

                this.webView.setLayoutParams(webViewLP);
                // After each resize the last known viewability is reported again, because the
                // visible share may have changed.
                this.collectAndTriggerEvent(this.getViewablityMeasurer().getLastViewability());
            } else {
                // Fill mode: the web view takes the whole parent and only shifts down by the
                // header offset.
                webViewLP.topMargin = AdUnit.getPxToDp(headerheight);
                webViewLP.width = FrameLayout.LayoutParams.MATCH_PARENT;
                webViewLP.height = FrameLayout.LayoutParams.MATCH_PARENT;

                this.webView.setLayoutParams(webViewLP);
                this.collectAndTriggerEvent(this.getViewablityMeasurer().getLastViewability());
            }

        }

        /**
         * Shuts the ad down: stops tracking, collapses the view, schedules the web view's
         * destruction and sets disposed.
         */
        @Override
        public void close() {
            super.close();

            if(this.viewabilityMeasurer != null) {
                this.viewabilityMeasurer.stopTracking();
            }

            // Setting the height to 0 and calling requestLayout collapses the ad's slot in the
            // surrounding layout without removing the view.
            if(container != null && this.getView() != null && this.getView().getLayoutParams() != null) {
                this.getView().getLayoutParams().height = 0;
                this.getView().requestLayout();
            }
            // WebView calls must run on the main thread, so destroy is posted to the main Looper;
            // this lets close be called from any thread.
            if(this.webView != null) {
                (new Handler(Looper.getMainLooper())).post(() -> {
                    this.destroyWebView();
                });
            }
            this.disposed = true;
        }

        private void destroyWebView() {
            this.webView.destroy();
        }


        /**
         * A height of 0 means the ad JSON gave none; 480 is used, which also keeps scaleWebView
         * from dividing by zero.
         */
        @Override
        public int getHeight() {
            return this.height == 0 ? 480 : this.height;
        }

        @Override
        public int getWidth() {
            return this.width == 0 ? 320 : this.width;
        }

        @Override
        public ViewabilityMeasurer getViewablityMeasurer() {
            return this.viewabilityMeasurer;
        }

        @Override
        public RelativeLayout getHeaderLayout() {
            return this.headerLayout;
        }

        @Override
        public RelativeLayout getFooterLayout() {
            return this.footerLayout;
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }

        @Override
        public int getHoldPeriod() {
            return this.dwellTime;
        }

        /**
         * True only while dwellTime is positive; render and both header and footer creation depend
         * on it at the time render runs.
         */
        @Override
        public boolean isDwell() {
            return this.dwellTime > 0;
        }

        @Override
        public boolean isReveal() {
            return this.reveal;
        }

        public boolean showHeader() {
            return this.showHeader;
        }

        @Override
        public void disableDwell() {
            this.dwellTime = 0;
        }

        /**
         * Clicks are ignored while disableFalseClick is set; otherwise the base class opens the
         * URI.
         */
        @Override
        public void openUri(Uri uri) {
            if(this.disableFalseClick) return;

            super.openUri(uri);
        }

        /**
         * This is the container's layout; it is what viewability tracks and what close collapses.
         */
        @Override
        public View getView() {
            return this.container.getLayout();
        }
    }

    /**
     * Interscroller that plays video. Every overlay (header, footer, tap hint, progress bar) goes
     * into the player's RelativeLayout, and on completion the video either loops or is replaced by
     * an end card.
     */
    public static class InterscrollerVideoAd extends VideoAd implements InterscrollerAdInterface {
        private boolean reveal;
        private boolean showHeader;
        /**
         * These two start true and stay true when the placement lookup fails, because the catch
         * block resets only reveal and showHeader.
         */
        private boolean showSoundControl = true;
        private boolean showTapHint = true;
        private boolean disposed = false;
        private final ViewabilityMeasurer viewabilityMeasurer = new ViewabilityMeasurer(10);

        private RelativeLayout headerLayout;
        private String ctaText;
        private RelativeLayout footerLayout;

        private int dwellTime;

        public InterscrollerVideoAd(JSONObject adObject) {
            super(adObject);

            this.adUnitType = AdUnitType.INTERSCROLLER;
            this.dwellTime = adObject.optInt("dwellTime", 0);
            // The CTA text defaults to "Tap to Learn More" when the JSON has no "ctaText".
            this.ctaText = adObject.optString("ctaText", TAP_TO_LEARN_MORE);

            try {
                InterscrollerPlacement interscrollerPlacement = (InterscrollerPlacement) Controller.getInstance().getInlineSubPlacement(this.placementId, AdUnitType.INTERSCROLLER);
                this.reveal = interscrollerPlacement.isReveal();
                this.showHeader = interscrollerPlacement.isShowHeader();
                this.showSoundControl = interscrollerPlacement.isShowSoundControl();
                this.showTapHint = interscrollerPlacement.isShowTapHint();

            } catch (DioSdkException e) {
                this.reveal = true;
                this.showHeader = true;
            }
        }

        /**
         * Renders the player, opens the OM session, lays out the overlays and starts viewability
         * tracking. The order in which children are added decides which one draws on top.
         */
        @Override
        @SuppressLint("ResourceType")
        public void render(Context context) throws DioSdkInternalException {
            this.context = new WeakReference<>(context);
            this.player.render(context);
            this.addOmAdSession();

            // With a header, the video view moves down by the header height through its top
            // margin, plus a translation of half that amount.
            if(showHeader) {
                View youtubeView = player.getVideoView();

                RelativeLayout.LayoutParams layoutParams;

                try {
                    layoutParams = (RelativeLayout.LayoutParams) youtubeView.getLayoutParams();
                } catch (Exception e) {
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                }

                layoutParams.topMargin = AdUnit.getPxToDp(HEADER_HEIGHT);
                youtubeView.setTranslationY((AdUnit.getPxToDp(HEADER_HEIGHT) / 2));
                youtubeView.setLayoutParams(layoutParams);
            }

            this.beenRendered = true;

            this.viewabilityMeasurer.addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
                @Override
                public void onViewabilityChange(int percents, ViewabilityMeasurer.POSITION position) {
                    // The player is told it is viewable only at 50% or more and when isVisible
                    // confirms the player view; for example, 60% on a hidden view still counts as
                    // not viewable.
                    boolean isViewable = percents >= 50 && ViewabilityMeasurer.isVisible(player.getView());

                    // The impression is recorded once, at impTrackingInView; the MRC registration
                    // here uses 2000 where the display ad uses 1000.
                    if(!impressed && percents >= impTrackingInView) {
                        markImpressed();
                        registerMRCImpression(viewabilityMeasurer,2000);
                    }

                    // handleState runs on every viewability change, so playback follows visibility
                    // for as long as tracking lasts.
                    player.handleState(isViewable);
                }
            });
            viewabilityMeasurer.track(this.player.getView());

            // The tap hint sits above the earlier children, pushed down by the header height, with
            // a Z translation of 10 so it draws over the video surface.
            if(this.showTapHint) {
                RelativeLayout tapToLearnMoreLayout = Interscroller.createTapToLearnMoreLayout(this.ctaText);

                this.player.getView().addView(tapToLearnMoreLayout, this.player.getView().getChildCount());
                tapToLearnMoreLayout.setTranslationY(AdUnit.getPxToDp(HEADER_HEIGHT));
                tapToLearnMoreLayout.setTranslationZ(10);

                // The id lookup works because createTapToLearnMoreLayout tagged the inner layout;
                // only that inner area receives the click handler.
                LinearLayout ctaLayout = tapToLearnMoreLayout.findViewById(R.string.tapToLearnMoreLayout);
                if(ctaLayout != null) ctaLayout.setOnClickListener(this::onCtaClick);
            }

            // The footer is added before the header, so the header, added last, stays above it.
            if(this.isDwell())  {
                this.footerLayout = Interscroller.createFooter(this.getPlacementId());
                this.player.getView().addView(this.footerLayout, this.player.getView().getChildCount());
            }

            // isDwell decides at this moment whether the header gets the "Sponsored" text and the
            // touch handling.
            this.headerLayout = Interscroller.createHeader(this.getPlacementId(), this.isDwell());
            this.player.getView().addView(this.headerLayout, this.player.getView().getChildCount());
            this.player.getView().setBackgroundColor(Color.BLACK);
        }

        @Override
        public ProgressBar addProgressBar() {
            ProgressBar progressBar = Interscroller.initProgressBar();

            this.player.getView().addView(progressBar);

            return progressBar;
        }

        /**
         * Swaps the video for the end card. Every player child except the header is removed, the
         * player stops, and the end card fades in underneath the header.
         */
        @Override
        protected void replaceVideoWithEndcard() {
            super.replaceVideoWithEndcard();

            // Tracking stops first, so handleState is no longer called for a player that is about
            // to stop.
            if(this.viewabilityMeasurer != null) {
                this.viewabilityMeasurer.stopTracking();
            }
            RelativeLayout playerLayout = this.player.getView();

            // Children are collected before removal, because removing views while looping by index
            // would shift the later indices and skip some of them.
            ArrayList<View> views = new ArrayList<>();

            for(int i = 0; i < playerLayout.getChildCount(); i++) {
                View child = playerLayout.getChildAt(i);
                if(child != this.getHeaderLayout()) {
                    views.add(playerLayout.getChildAt(i));
                }
            }

            for(View view: views) {
                playerLayout.removeView(view);
            }

            this.player.stop();
            View endCardView = this.endCard.getView();

            // With a header, the end card gets new full-size params with a top margin equal to the
            // header height, so the header does not cover it.
            if(this.showHeader) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.topMargin = AdUnit.getPxToDp(HEADER_HEIGHT);
                endCardView.setLayoutParams(layoutParams);
            }

            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one; the fade-in runs on a later loop pass.
            Handler handler = new Handler();
            handler.post(() -> {
                InterscrollerVideoAd.addViewWithFadeIn(endCardView, playerLayout);
            });
        }

        /**
         * Sets the player's controls from the placement and decides what happens when the video
         * completes.
         */
        @Override
        protected void setVideoFeatures() {
            this.player.setShowSoundControl(this.showSoundControl);
            this.player.setShowTimer(false);
            this.player.setSoundControlsOnTop(true);
            // When an end card exists, the listener removes itself so the swap happens only once.
            // Otherwise the player gets a fresh behaviour controller and restarts, so the video
            // loops.
            this.player.addOnCompleteListener(new BaseMediaPlayer.OnCompletionListener() {
                @Override
                public void onComplete() {
                    if(isEndCardAvailable()) {
                        player.removeOnCompleteListener(this);
                        replaceVideoWithEndcard();
                    } else {
                        player.setVideoBehaviorController(VideoBehaviorController.factory(0));
                        player.reStart();
                    }
                }
            });
        }

        /**
         * Stops tracking, drops the header and footer references after clearing their drawing
         * caches, and sets disposed; the views themselves stay in the player layout.
         */
        @Override
        public void close() {
            super.close();
            if(this.viewabilityMeasurer != null)  {
                this.viewabilityMeasurer.stopTracking();
            }

            if(this.headerLayout != null) {
                this.headerLayout.destroyDrawingCache();
                this.headerLayout = null;
            }

            if(this.footerLayout != null) {
                this.footerLayout.destroyDrawingCache();
                this.footerLayout = null;
            }

            this.disposed = true;
        }

        /**
         * Only stores the text. The tap hint reads ctaText when render builds it, so a change
         * takes effect only in layouts built after this call.
         */
        @Override
        public void updateCTAButtonText(String text) {
            this.ctaText = text;
        }

        @Override
        public void adjustLayoutSize(int width, int height, boolean secondTry) {}

        /**
         * As in the display ad, 480 and 320 stand in when the ad gives no size.
         */
        @Override
        public int getHeight() {
            return this.height == 0 ? 480 : this.height;
        }

        @Override
        public int getWidth() {
            return this.width == 0 ? 320 : this.width;
        }

        @Override
        public ViewabilityMeasurer getViewablityMeasurer() {
            return this.viewabilityMeasurer;
        }

        @Override
        public RelativeLayout getHeaderLayout() {
            return this.headerLayout;
        }

        @Override
        public RelativeLayout getFooterLayout() {
            return this.footerLayout;
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }

        @Override
        public int getHoldPeriod() {
            return this.dwellTime;
        }

        @Override
        public boolean isDwell() {
            return this.dwellTime > 0;
        }

        @Override
        public boolean isReveal() {
            return this.reveal;
        }

        /**
         * After this call isDwell returns false and getHoldPeriod returns 0.
         */
        @Override
        public void disableDwell() {
            this.dwellTime = 0;
        }

        /**
         * Adds the view with a one-second fade from transparent to opaque; the animation starts
         * when the view is next drawn.
         */
        private static void addViewWithFadeIn(View viewToAdd, RelativeLayout playerLayout) {
            // Create a fade-in animation
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(1000); // Set the duration of the fade-in animation in milliseconds

            // Set the animation to the view
            viewToAdd.setAnimation(fadeIn);

            // Index 0 places the end card under the remaining children, so the header kept by
            // replaceVideoWithEndcard still draws over it.
            playerLayout.addView(viewToAdd, 0);
        }

        /**
         * The CTA tap sends the user to the ad's clickUrl through redirect.
         */
        private void onCtaClick(View ctaLayout) {
            String uri = this.clickUrl;

            this.redirect(uri);
        }
    }
}
