/*
 * Builds and runs full-screen interstitial ads from a JSON ad description. The factory passes
 * MediatedInterstitial's constructor and createInterstitial to AdUnitFactory, and
 * createInterstitial picks the HTML or video variant by the "subtype" key. The HTML variant is
 * hosted in a DioInterstitialActivity: createAdView renders the components and calls
 * configureAdContainer to wire open, close and back-key handling, while render puts the container
 * layout on screen. The video variant is hosted in a DioVideoInterstitialActivity: render attaches
 * the player view and its listeners, and completion can swap in an end card with its own close
 * button. Both variants delay screen capture by one second and fall back to a 320 by 480 size when
 * none was given.
 */
package com.calsavex.ads.ads;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.ads.Controller;
import com.calsavex.ads.DioInterstitialActivity;
import com.calsavex.ads.DioVideoInterstitialActivity;
import com.calsavex.ads.ads.components.BaseMediaPlayer;
import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.components.VideoPlayer;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InterstitialAdInterface;
import com.calsavex.ads.ads.supers.VideoAd;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.mediation.MediatedInterstitial;
import com.iab.omid.library.displayio.adsession.media.Position;
import com.iab.omid.library.displayio.adsession.media.VastProperties;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; it only groups the factory and the two interstitial variants.
 */
public class Interstitial {
    /**
     * Returns null when the Controller has no context yet, or when "subtype" is missing or is
     * anything other than "video" or "html".
     */
    private static AdUnit createInterstitial(JSONObject adObj) {
        if(Controller.getInstance().getContext() != null) {
            switch (adObj.optString("subtype")) {
                case "video":
                    return new InterstitialVideo(adObj);
                case "html":
                    return new InterstitialHtml(adObj);
            }
        }
        return null;
    }

    /**
     * Entry point for building an interstitial: AdUnitFactory receives MediatedInterstitial's
     * constructor and createInterstitial as its two builders and decides which one is used.
     */
    static AdUnit factory(JSONObject adObj) {
        return AdUnitFactory.createWithMediationCheck(
                adObj,
                MediatedInterstitial::new,
                Interstitial::createInterstitial
        );
    }


    /**
     * HTML interstitial that styles its inherited container as a card, reports MRAID-style size
     * and exposure events, and carries close-button settings read once from the ad object.
     */
    public static class InterstitialHtml extends HtmlAd implements InterstitialAdInterface {

        private final int xButtonCountdown;
        private final int xButtonClickAreaSize;
        private final int xButtonContourHide;
        private final int xButtonTransparency;
        private final String xButtonLocation;

        public InterstitialHtml(JSONObject adObj) {
            super(adObj);
            this.adUnitType = AdUnitType.INTERSTITIAL;

            // optInt and optString fall back to the given default when a key is absent, so an ad
            // object without close-button keys yields countdown 5, click area 44, contour and
            // transparency 0, and location "top_left".
            this.xButtonCountdown = adObj.optInt("xButtonCountdown", 5);
            this.xButtonClickAreaSize = adObj.optInt("xButtonClickAreaSize", 44);
            this.xButtonContourHide = adObj.optInt("xButtonContourHide", 0);
            this.xButtonTransparency = adObj.optInt("xButtonTransparency", 0);
            this.xButtonLocation = adObj.optString("xButtonLocation", "top_left");
        }

        /**
         * Forwards the activity's pause to the container; before a container exists it does
         * nothing, and activityResumed below follows the same rule.
         */
        @Override
        public void activityPaused() {
            if ( this.container != null ) {
                this.container.activityPaused();
            }
        }

        @Override
        public void activityResumed() {
            if ( this.container != null ) {
                this.container.activityResumed();
            }
        }

        /**
         * The web view is destroyed only after the inherited close has run.
         */
        @Override
        public void close() {
            super.close();
            if ( this.webView != null ) {
                this.webView.destroy();
            }
        }

        @Override
        public void closeAd() {
            super.closeAd();
        }

        /**
         * Sets the close listener first, then styles the contained view as a white rounded card
         * inset from the screen edges and adds the open and close-enabled listeners.
         */
        public void configureAdContainer() {
            container.setOnCloseListener(
                    new Container.OnCloseListener() {
                        @Override
                        public void onClose() {
                            // Closing by the container marks the ad not viewable and "hidden"
                            // before closeAd, the same order the back key uses below.
                            setViewable(false);
                            setContainerState("hidden");
                            closeAd();
                        }
            });
            // With no contained view there is nothing to show, so the ad closes at once and the
            // styling and remaining listeners are skipped.
            View containedView = container.getContainedView();
            if ( containedView == null ) {
                closeAd();
                return;
            }
            // The value from getPxToDp(15) is used as the margin on all four sides, so the card
            // fills the parent less that band.
            int closePx = getPxToDp(15);

            RelativeLayout.LayoutParams modalParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            modalParams.setMargins(closePx, closePx, closePx, closePx);

            containedView.setLayoutParams(modalParams);

            int paddingPx = getPxToDp(3);
            containedView.setPadding(paddingPx,paddingPx,paddingPx,paddingPx);

            // GradientDrawable takes the corner radius of 15 in pixels, whereas the margins and
            // padding above go through getPxToDp.
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(15);
            shape.setColor(Color.WHITE);

            containedView.setBackground(shape);
            container.setOnOpenListener(
                    new Container.OnOpenListener() {
                        @Override
                        public void onOpen() {
                            // On open the ad is marked impressed, an MRC impression check is
                            // registered on the contained view with 1000, and 100 ms later an
                            // exposure of 100 percent is sent.
                            markImpressed();
                            registerMRCImpression(containedView, 1000);
                            new Handler().postDelayed(
                                    this::triggerExposureEvent,
                                    100
                            );

                        }

                        // Runs from the delayed post; the container check skips the event if the
                        // container was cleared during the 100 ms wait.
                        private void triggerExposureEvent() {
                            if (container != null) {
                                InterstitialHtml.this.collectAndTriggerEvent(100);
                            }
                        }

                    }
            );
            // Back navigation stays disabled from render until the container reports that closing
            // is allowed; only then is back enabled and the web view given a key listener.
            container.setOnCloseEnabledListener(
                    new Container.OnCloseEnabledListener() {
                        @Override
                        public void onCloseEnabled() {
                            if (activity != null) {
                                activity.setBackEnabled(true);
                                View currentWebView = getCurrentWebView();

                                if (currentWebView != null) {
                                    currentWebView.setOnKeyListener(
                                            new View.OnKeyListener() {
                                                @Override
                                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                                    // Only the key-down of BACK is consumed, hiding and
                                                    // closing the ad; every other key or action returns
                                                    // false so the web view handles it as usual.
                                                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                                        switch (keyCode) {
                                                            case KeyEvent.KEYCODE_BACK:
                                                                setViewable(false);
                                                                setContainerState("hidden");
                                                                closeAd();
                                                                return true;
                                                        }
                                                    }
                                                    return false;
                                                }
                                            }
                                    );
                                }
                            }
                        }
            });


        }

        /**
         * Keeps only a weak reference to the context; when either the layout or the web view is
         * missing it logs, reports onFailedToShow and throws AdViewException, so the caller must
         * handle the failure.
         */
        @Override
        protected void createAdView(Context context) throws AdViewException {
            this.context = new WeakReference<Context>(context);

            this.renderComponents();

            if ( this.container.getLayout() != null && this.webView != null ) {
                this.configureAdContainer();
            } else {
                Controller.getInstance().logMessage("Mraid html ad failed to show " + this.placementId,
                        1, "DIO_SDK");
                if (this.eventListener != null) {
                    this.eventListener.onFailedToShow(this);
                }
                throw new AdViewException();
            }

        }

        @Override
        public void detachActivityRefs() {
            // The layout is detached only for an ad that was impressed, and always before the
            // inherited detach runs.
            if ( this.isImpressed() ) {
                this.detachLayout();
            }
            super.detachActivityRefs();
        }



        @Override
        public String getActivityType() {
            return "translucent";
        }


        /**
         * Returns a JSON string such as {"orientation":"landscape","locked":true}; without an
         * activity it reports portrait and unlocked, and any orientation other than landscape
         * reports portrait.
         */
        @Override
        public String getCurrentAppOrientation() {
            JSONObject jsonObject = new JSONObject();
            String orientation = "portrait";
            boolean locked = false;

            if ( this.activity != null ) {
                switch (this.activity.getOrientation()) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        orientation = "landscape";
                        break;
                }

                // Any requested orientation other than UNSPECIFIED or SENSOR counts as locked, so
                // SCREEN_ORIENTATION_PORTRAIT gives locked true.
                if (this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ||
                        this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    locked = false;
                } else {
                    locked = true;
                }
            }

            try {
                jsonObject.put("orientation", orientation);
                jsonObject.put("locked", locked);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        @Override
        public int getHeight() {
            // A height of 0 means none was given, so 480 is used; this keeps scaleWebView from
            // dividing by zero, and getWidth falls back to 320 the same way.
            if ( this.height == 0 ) {
                return 480;
            }
            return this.height;
        }

        @Override
        protected void getScreenScreenCapture(ScreenCaptureListener screenCaptureListener) {
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, such as the main thread; the inherited capture starts after one
            // second.
            new Handler().postDelayed(
                    () -> {
                        this.runScreenCapture(screenCaptureListener);
                    },
                    1000L
            );
        }

        @Override
        public int getWidth() {
            if ( this.width == 0 ) {
                return 320;
            }
            return this.width;
        }

        /**
         * These getters return the close-button settings exactly as read in the constructor.
         */
        public int getXButtonClickAreaSize() {
            return this.xButtonClickAreaSize;
        }

        public int getXButtonContourHide() {
            return xButtonContourHide;
        }

        public int getXButtonCountdown() {
            return this.xButtonCountdown;
        }

        public String getXButtonLocation() {
            return this.xButtonLocation;
        }

        public int getXButtonTransparency() {
            return this.xButtonTransparency;
        }

        @Override
        protected void redirect(String link) {
            // Finishes the interstitial activity before the inherited redirect opens the link.
            activity.finish();
            super.redirect(link);
        }

        @Override
        public void render(Context ctx) throws  DioSdkInternalException {
            // ctx must be a DioInterstitialActivity or the cast throws ClassCastException.
            this.activity = (DioInterstitialActivity) ctx;
            this.context = new WeakReference<Context>(ctx);

            // An ad that is not loaded logs why, no fill after a fallback or not ready yet, and
            // finishes the activity instead of showing anything.
            if ( !this.loaded ) {
                if ( this.fallbackTriggered ) {
                    Controller.getInstance().logMessage("Mraid html ad has no fill in placement " + placementId,
                            1, "DIO_SDK");
                } else {
                    Controller.getInstance().logMessage("Mraid html ad is not yet ready in placement " + placementId,
                            1, "DIO_SDK");
                }


                this.activity.finish();
                return;
            }
            View layout = this.container.getLayout();

            // A View that already has a parent cannot be added elsewhere without
            // IllegalStateException, so it is removed from its old parent first.
            if ( layout.getParent() != null ) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }

            // Reached with a null activity only when ctx itself was null.
            if ( this.activity == null ) return;

            this.activity.setContentView(layout);

            // Each orientation change adds a global-layout listener that waits for the new layout
            // before measuring and then removes itself, so it reports once per change.
            this.activity.setOnOrientationChangeListener(
                    new DioInterstitialActivity.OnOrientationChangeListener() {
                        @Override
                        public void onOrientationChange(int orientation) {
                            if ( container.getLayout() == null ) return;

                            ViewTreeObserver observer = container.getLayout().getViewTreeObserver();

                            // Report the new size and exposure once the layout has settled
                            observer.addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            // Checked again because the layout may be gone by the
                                            // time the layout pass runs.
                                            if ( container.getLayout() == null ) return;

                                            container.getLayout().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                            // The layout's pixel size goes through getDpFromPx and
                                            // is sent as a [width, height] array with the
                                            // sizeChange event.
                                            JSONArray sizeEventData = new JSONArray();
                                            int widthDp = container.getDpFromPx(container.getLayout().getWidth());
                                            int heightDp = container.getDpFromPx(container.getLayout().getHeight());
                                            sizeEventData.put(widthDp);
                                            sizeEventData.put(heightDp);
                                            triggerEvent("sizeChange", sizeEventData);

                                            // exposureChange gets 100 percent followed by a
                                            // rectangle of the layout's left, top, width and
                                            // height; if building the rectangle throws, only the
                                            // percentage is sent.
                                            JSONArray exposeEventData = new JSONArray();
                                            exposeEventData.put(100);

                                            try {
                                                JSONObject exposeObj = new JSONObject();
                                                int x = container.getDpFromPx(container.getLayout().getLeft());
                                                int y = container.getDpFromPx(container.getLayout().getTop());

                                                exposeObj.put("x", x);
                                                exposeObj.put("y", y);
                                                exposeObj.put("width", widthDp);
                                                exposeObj.put("height", heightDp);

                                                exposeEventData.put(exposeObj);
                                            } catch ( JSONException e) {
                                                e.printStackTrace();
                                            }

                                            triggerEvent("exposureChange", exposeEventData);
                                        }
                            });

                        }
                    }
            );

            // Back stays disabled until the container's close-enabled callback turns it on.
            this.activity.setBackEnabled(false);
        }


        /**
         * Sets the initial scale as a percentage so the ad's height fills the device height: a
         * 1920 px screen with the default height 480 gives 1920 / 480 × 100 = 400.
         */
        @Override
        protected void scaleWebView() {
            int mraidHeight = this.getHeight();



            double scaleFactor = (double) Controller.getInstance().deviceDescriptor.getPxHeight() / mraidHeight * 100.0;

            int roundedScaleFactor = (int)Math.round(scaleFactor);

            // A negative rounded result leaves the web view's scale unchanged.
            if (roundedScaleFactor < 0) {
                return;
            }

            this.webView.setInitialScale(roundedScaleFactor);

        }

        /**
         * Calls the inherited capture rather than the delayed override, so the one-second wait
         * happens only once.
         */
        private void runScreenCapture(ScreenCaptureListener screenCaptureListener) {
            super.getScreenScreenCapture(screenCaptureListener);
        }
    }


    /**
     * Video interstitial hosted in a DioVideoInterstitialActivity; skippableIn, compared directly
     * with mediaDuration, sets when skipping is offered.
     */
    public static class InterstitialVideo extends VideoAd implements InterstitialAdInterface {

        private final int skippableIn;

        public InterstitialVideo(JSONObject adObj) {
            super(adObj);
            this.adUnitType = AdUnitType.INTERSTITIAL;
            // Defaults to 5 when the ad object has no skippableIn.
            this.skippableIn = adObj.optInt("skippableIn", 5);
        }

        /**
         * Skippable only when not rewarded and the skip point comes before the end: with
         * skippableIn 5, a mediaDuration of 30 is skippable, while 5 or 4 is not.
         */
        private boolean isSkippable() {
            return this.rewarded != 1 && this.skippableIn < mediaDuration;
        }


        @Override
        public void activityPaused() {
            // The player is paused only while the screen is interactive, so a pause caused by the
            // screen turning off leaves playback as it is.
            PowerManager powerManager = (PowerManager) context.get().getSystemService(Context.POWER_SERVICE);
            if ( this.player != null && powerManager.isInteractive() ) {
                this.player.pause();
            }
        }

        @Override
        public void activityResumed() {
            // Resumes whenever a player exists, with no screen check.
            if ( this.player != null ) {
                this.player.resume();
            }
        }

        @Override
        public int getHeight() {
            // Same 320 by 480 fallbacks as the HTML variant when no size was given.
            if ( this.height == 0 ) {
                return 480;
            }
            return this.height;
        }

        @Override
        protected void getScreenScreenCapture(ScreenCaptureListener screenCaptureListener) {
            // Defers the inherited capture by one second on the calling thread's Looper, as in the
            // HTML variant.
            new Handler().postDelayed(
                    () -> {
                        this.runScreenCapture(screenCaptureListener);
                    },
                    1000L
            );
        }

        @Override
        public int getWidth() {
            if ( this.width == 0 ) {
                return 320;
            }
            return this.width;
        }

        @Override
        public void render(Context ctx) throws DioSdkInternalException {
            // Offline, the error listener is told and nothing is rendered.
            if ( !Controller.getInstance().isOnline() ) {
                this.errorListener.onError();
                return;
            }

            this.context = new WeakReference<>(ctx);
            this.activity = (DioVideoInterstitialActivity) ctx;

            // The player renders into ctx and the OM session is added before any listener or view
            // wiring; exceptions from these two calls are not caught here.
            player.render(ctx);
            this.addOmAdSession();

            try {
                activity.setBackEnabled(false);
                // When playback finishes with an end card available, the listener removes itself
                // and the card replaces the video; otherwise the activity finishes and the ad
                // closes 1.5 seconds later.
                this.player.addOnCompleteListener(new BaseMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onComplete() {
                        Runnable finishActivity = this::finishActivity;
                        if (isEndCardAvailable()) {
                            player.removeOnCompleteListener(this);
                            replaceVideoWithEndcard();
                        } else {
                            new Handler().postDelayed(finishActivity, 1500);
                        }
                    }

                    // Skips finish when the activity is gone, but closes the ad either way.
                    private void finishActivity() {
                        if (activity != null) {
                            activity.finish();
                        }
                        close();
                    }
                });
                // Skipping finishes the activity at once; unlike completion, it does not call
                // close here.
                this.player.addOnSkipListener(new VideoPlayer.OnSkipListener() {
                    @Override
                    public void onSkip() {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });

                // Black backdrop behind the video; the view is detached from any earlier parent
                // before becoming the activity's content.
                View playerView = player.getView();
                playerView.setBackgroundColor(Color.BLACK);

                if (playerView.getParent() != null) {
                    ((ViewGroup) playerView.getParent()).removeView(playerView);
                }

                activity.setContentView(playerView);

                // The impression is marked when playback starts rather than when the view is set,
                // with 2000 passed to the MRC check instead of the 1000 used for HTML.
                this.player.addOnStartListener(new BaseMediaPlayer.OnStartListener() {
                    @Override
                    public void onStart() {
                        markImpressed();
                        registerMRCImpression(playerView, 2000);
                    }
                });

                // A tap on the player finishes the activity unless the ad is rewarded (rewarded ==
                // 1), so rewarded videos cannot be left by tapping.
                this.player.addOnClickListener(new VideoPlayer.OnClickListener() {
                    @Override
                    public void onClick() {
                        if ( rewarded != 1 ) {
                            activity.finish();
                        }
                    }
                });



            } catch (Exception e) {
                e.printStackTrace();
                if (this.errorListener != null) {
                    this.errorListener.onError();
                }
            }
        }

        /**
         * After the inherited swap, empties the player's layout and stops playback, then builds a
         * round grey "X" button with alpha 50 of 255, 34 by 34 at the top right with a 10 margin.
         */
        @Override
        protected void replaceVideoWithEndcard() {
            super.replaceVideoWithEndcard();
            RelativeLayout playerLayout = this.player.getView();
            playerLayout.removeAllViews();

            this.player.stop();
            View endcardView = this.endCard.getView();

            GradientDrawable cross = new GradientDrawable();
            cross.setShape(GradientDrawable.OVAL);
            cross.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0});
            cross.setColor(Color.GRAY);
            cross.setAlpha(50);
            cross.setStroke(getPxToDp(1), Color.WHITE);

            TextView crossView = new TextView(playerLayout.getContext());
            crossView.setText("X");
            crossView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            crossView.setTextColor(Color.WHITE);
            crossView.setBackground(cross);
            crossView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams(getPxToDp(34), getPxToDp(34));
            crossParams.topMargin = getPxToDp(10);
            crossParams.rightMargin = getPxToDp(10);
            crossParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            crossParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            crossView.setLayoutParams(crossParams);
            // Tapping the X finishes the activity.
            crossView.setOnClickListener(this::onCloseClick);

            // The end card fades in over 1 s at index 0, beneath other children; the X is added 1
            // s later and fades in over 0.5 s, landing on top once the card is visible.
            new Handler().post(() -> fadeInView(endcardView, playerLayout));
            new Handler().postDelayed(() -> fadeInTextView(crossView, playerLayout), 1000);
        }

        @Override
        protected void setVideoFeatures() {
            // Sound control stays shown when the placement lookup throws DioSdkException; skip
            // state, skip time and an always-on timer are then applied to the player.
            boolean showSoundControl = true;
            try {
                showSoundControl = Controller.getInstance().getPlacement(this.getPlacementId()).isShowSoundControl();
            } catch ( DioSdkException e) {
                e.printStackTrace();
            }

            this.player.setSkippable(this.isSkippable());
            this.player.setSkipAfter(this.skippableIn);
            this.player.setShowSoundControl(showSoundControl);
            this.player.setShowTimer(true);
        }

        @Override
        protected void triggerOmLoadedEvent() {
            // Without an OM session nothing is sent.
            if ( omAdSession == null ) return;

            VastProperties vastProp;
            // Skippable media report skippableIn as the skip offset; both branches mark the video
            // as auto-playing and standalone.
            if ( this.isSkippable() ) {
                vastProp = VastProperties.createVastPropertiesForSkippableMedia(this.skippableIn, true, Position.STANDALONE);
            } else {
                vastProp = VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE);
            }

            this.omAdEvents.loaded(vastProp);
            Log.i("DIO_SDK", "OM loaded event");
        }

        private void onCloseClick(View view) {
            if ( this.activity != null ) {
                this.activity.finish();
            }
        }

        /**
         * Attaches a 1000 ms fade from 0 to 1 and adds the view at index 0, so it sits beneath
         * children added later.
         */
        private static void fadeInView(View view, RelativeLayout layout) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f );
            anim.setDuration(1000);
            view.setAnimation(anim);

            layout.addView(view, 0);
        }

        /**
         * Adds the view last, on top of the others, with a 500 ms fade in.
         */
        private static void fadeInTextView(TextView view, RelativeLayout layout) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f );
            anim.setDuration(500);
            view.setAnimation(anim);

            layout.addView(view);
        }

        /**
         * Calls the inherited capture rather than the delayed override, so the one-second wait
         * happens only once.
         */
        private void runScreenCapture(ScreenCaptureListener screenCaptureListener) {
            super.getScreenScreenCapture(screenCaptureListener);
        }
    }
}
