/*
 * Builds in-feed ad units from JSON, either mediated or chosen by the "subtype" field as HTML or
 * video. The HTML unit sizes its web view to a fixed 300 by 250 converted frame and can scale it
 * to the full device width. Once the container opens, viewability readings fire events and the
 * impression. The video unit wraps the player in a cover layout with label, call-to-action,
 * advertiser and headline options. Viewability drives playback and the impression, and completion
 * either slides a headline cover away, swaps in the end card or restarts. Both close paths stop
 * tracking and release views.
 */
package com.calsavex.ads.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.components.BaseMediaPlayer;
import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.components.VideoBehaviorController;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InfeedAdInterface;
import com.calsavex.ads.ads.supers.VideoAd;
import com.calsavex.ads.containers.InfeedVideoCoverLayout;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.exceptions.ErrorLevel;
import com.calsavex.ads.mediation.MediatedInfeed;
import com.calsavex.ads.placements.InfeedPlacement;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class Infeed {
    /**
     * Fallback size used when the ad data gives zero width or height, and the fixed frame for the
     * HTML layout.
     */
    public static final int INFEED_HEIGHT = 250;
    public static final int INFEED_WIDTH = 300;

    private static AdUnit createInfeedByType(JSONObject adData) {
        // A missing subtype reads as an empty string, so it and any unknown value yield null.
        switch (adData.optString("subtype")) {
            case "html":
                return new InfeedHtml(adData);
            case "video":
                return new InfeedVideo(adData);
            default:
                return null;
        }
    }

    static AdUnit createInfeedAd(JSONObject adData) {
        // Both the mediated builder and the subtype builder are passed on; AdUnitFactory chooses
        // between them.
        return AdUnitFactory.createWithMediationCheck(
                adData,
                (ad) -> new MediatedInfeed(ad),
                (adD) -> createInfeedByType(adD)
        );
    }

    public static class InfeedHtml extends HtmlAd implements InfeedAdInterface {

        /**
         * Created on the first container open before an impression; close stops it.
         */
        ViewabilityMeasurer viewabilityMeasurer;

        public InfeedHtml(JSONObject adObject) {
            super(adObject);
            adUnitType = AdUnitType.INFEED;
        }

        @Override
        public int getWidth() {
            // Zero means unset, so 0 gives 300 while a width of 320 is kept.
            return this.width == 0 ? INFEED_WIDTH : this.width;
        }

        @Override
        public int getHeight() {
            return this.height == 0 ? INFEED_HEIGHT : this.height;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void render(Context context) throws DioSdkInternalException {
            InfeedPlacement inlinePlacement;

            // Without a layout nothing can be shown, so the failure is reported and no listeners
            // are set up.
            if (adLayout == null) {
                if (eventListener != null) {
                    eventListener.onFailedToShow(this);
                }

                return;
            }

            try {
                // A failed lookup leaves the placement null, which simply turns off full-width
                // scaling below.
                inlinePlacement = ((InfeedPlacement) Controller.getInstance().getInlineSubPlacement(getPlacementId(), AdUnitType.INFEED));
            } catch (Exception e) {
                inlinePlacement = null;
            }

            this.context = new WeakReference<>(context);

            renderComponents();

            this.container.setOnOpenListener(new Container.OnOpenListener() {
                @Override
                public void onOpen() {
                    // Tracking starts only while not yet impressed, so reopening after an
                    // impression adds no new measurer.
                    if (!impressed) {
                        viewabilityMeasurer = new ViewabilityMeasurer(20);

                        viewabilityMeasurer.addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
                            // Starts at 0 for each listener, so the first nonzero reading always
                            // passes; readings 0, 40, 40, 60 reach collectAndTriggerEvent only for
                            // 40 and 60.
                            int viewability = 0;
                            @Override
                            public void onViewabilityChange(int percentage, ViewabilityMeasurer.POSITION position) {
                                if (percentage == 0) {                                  // ignore zero readings
                                    return;
                                }

                                if (viewability == percentage) {                         // react only when the visible percentage changes
                                    return;
                                }

                                viewability = percentage;

                                collectAndTriggerEvent(percentage);

                                // The impressed flag keeps this to a single impression even as
                                // later readings stay above the threshold.
                                if (percentage >= impTrackingInView && !impressed) {
                                    markImpressed();
                                    registerMRCImpression(viewabilityMeasurer, 1000);
                                }
                            }
                        });

                        viewabilityMeasurer.track(getView());
                    }
                }
            });

            webView.setBackgroundColor(0);

            RelativeLayout.LayoutParams lp;
            try {
                // Params that are not RelativeLayout params throw ClassCastException and are
                // replaced by new MATCH_PARENT params, which are then resized anyway.
                lp = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
            } catch(Exception e) {
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            lp.setMargins(0, 0,0, 0);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The frame always uses the fixed 300 by 250 constants converted by getPxToDp, not
            // getWidth or getHeight.
            lp.width = AdUnit.getPxToDp(INFEED_WIDTH);
            lp.height = AdUnit.getPxToDp(INFEED_HEIGHT);
            adLayout.setLayoutParams(lp);

            if (inlinePlacement != null && inlinePlacement.isFullWidth()) {
                // Scale is device pixel width divided by the converted frame width; if the frame
                // came to 900 on a 1080 px wide screen, both axes scale by 1.2, keeping the aspect
                // ratio.
                float scale = (float) Controller.getInstance().deviceDescriptor.getPxWidth() / AdUnit.getPxToDp(INFEED_WIDTH);
                adLayout.setScaleX((scale));
                adLayout.setScaleY((scale));
            }

        }

        @Override
        protected void scaleWebView() {}

        @Override
        public boolean isRewarded() {
            return false;
        }

        @Override
        public boolean isHeadline() {
            return false;
        }

        @Override
        public View getView() {
            return this.container.getLayout();
        }

        @Override
        public void openUri(Uri uri) {
            // When disableFalseClick is set, web view navigation requests are dropped instead of
            // opened.
            if (this.disableFalseClick) return;

            super.openUri(uri);
        }

        @Override
        public void close() {
            super.close();

            if (viewabilityMeasurer != null) {
                viewabilityMeasurer.stopTracking();
            }

            if (container != null && getView() != null && getView().getLayoutParams() != null) {
                // Height is collapsed to zero so the host layout stops reserving space for the
                // closed ad.
                getView().getLayoutParams().height = 0;
                getView().requestLayout();
            }

            if (this.webView != null) {
                // WebView destroy is done on the main thread; calls from other threads are posted
                // to the main looper.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    try {
                        this.webView.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> destroyWebView());
                }
            }
        }

        private void destroyWebView() {
            this.webView.destroy();
        }
    }

    public static class InfeedVideo extends VideoAd implements InfeedAdInterface {
        /**
         * For these JSON flags, a value of 1 means hide, or in headline's case enable; a missing
         * key reads as 0.
         */
        private final int headlineMode;
        private final int ctaHide;
        private String ctaText;
        private final String adLabelText;
        private final int hideAdLabel;
        private final int advertiserHide;
        private InfeedVideoCoverLayout coverLayout;
        private ViewabilityMeasurer viewabilityMeasurer;

        public InfeedVideo(JSONObject data) {
            super(data);
            this.adUnitType = AdUnitType.INFEED;
            this.headlineMode = data.optInt("headline");
            this.hideAdLabel = data.optInt("adLabelHide");
            // Default texts are used when the keys are absent.
            this.adLabelText = data.optString("adLabelText", "SPONSORED");
            this.ctaHide = data.optInt("ctaHide");
            this.ctaText = data.optString("ctaText", "LEARN MORE");
            this.advertiserHide = data.optInt("advertiserHide");
        }

        @Override
        public int getWidth() {
            return this.width == 0 ? INFEED_WIDTH : this.width;
        }

        @Override
        public int getHeight() {
            return this.height == 0 ? INFEED_HEIGHT : this.height;
        }

        @Override
        public boolean isHeadline() {
            return this.headlineMode == 1;
        }

        public boolean isShowTitle() { return this.hideAdLabel != 1; }

        public boolean isShowAdvertiser() {
            // An advertiser line needs a non-hidden flag and a non-empty first domain, which also
            // protects the get(0) in render.
            return this.advertiserHide != 1 && !this.adomain.isEmpty() && !this.adomain.get(0).isEmpty();
        }

        public boolean isShowButton() {
            return this.ctaHide != 1;
        }

        @Override
        public boolean isRewarded() {
            return this.rewarded == 1;
        }

        @Override
        protected void setVideoFeatures() {
            // Both controls stay on if the placement lookup fails.
            boolean showSoundControl = true;
            boolean showTimer = true;

            try {
                InfeedPlacement inlinePlacement = ((InfeedPlacement) Controller.getInstance().getInlineSubPlacement(getPlacementId(), AdUnitType.INFEED));
                showSoundControl = inlinePlacement.isShowSoundControl();
                showTimer = inlinePlacement.isShowTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.player.setShowSoundControl(showSoundControl);
            this.player.setShowTimer(showTimer);

            this.player.addOnCompleteListener(new BaseMediaPlayer.OnCompletionListener() {
                @Override
                public void onComplete() {
                    // A cover still in headline state slides up by its own height over 500 ms,
                    // then is removed and the ad closed.
                    if (coverLayout != null && coverLayout.isInHeadlineState()) {
                        coverLayout.animate()
                            .withEndAction(() -> dismissCover())
                            .y(-coverLayout.getHeight())
                            .setDuration(500)
                            .start();
                    } else {
                        if (InfeedVideo.this.isEndCardAvailable()) {
                            // The listener removes itself first, so the end card swap runs only
                            // once.
                            InfeedVideo.this.player.removeOnCompleteListener(this);
                            InfeedVideo.this.replaceVideoWithEndcard();
                        } else {
                            // With no end card, playback restarts under a behavior controller from
                            // factory(0).
                            InfeedVideo.this.player.setVideoBehaviorController(VideoBehaviorController.factory(0));
                            InfeedVideo.this.player.reStart();
                        }
                    }
                }

                private void dismissCover() {
                    // The cover is detached only if it still has a parent, then the whole ad is
                    // closed.
                    if (coverLayout.getParent() != null) {
                        ((ViewGroup)InfeedVideo.this.coverLayout.getParent()).removeView(coverLayout);
                    }

                    close();
                }
            });
        }

        @Override
        public void render(Context context) throws DioSdkInternalException {
            this.context = new WeakReference<>(context);

            InfeedPlacement infeedPlacement;

            try {
                // Unlike the HTML unit, a missing placement aborts rendering with
                // DioSdkInternalException.
                infeedPlacement = (InfeedPlacement) Controller.getInstance().getInlineSubPlacement(getPlacementId(), AdUnitType.INFEED);
            } catch (Exception e) {
                DioSdkInternalException exception = new DioSdkInternalException(e, ErrorLevel.ErrorLevelError);
                throw exception;
            }

            // The player renders first because its view is placed into the cover layout below.
            this.player.render(context);

            addOmAdSession();

            this.coverLayout = new InfeedVideoCoverLayout(
                    context,
                    infeedPlacement.isFullWidth(),
                    this.isShowTitle(),
                    this.adLabelText,
                    this.isShowButton(),
                    this.ctaText,
                    this.isShowAdvertiser(),
                    this.isShowAdvertiser() ? this.adomain.get(0) : null
            );

            // Rewarded ads cannot be swiped away.
            this.coverLayout.setAllowSwipeOff(this.rewarded != 1);
            this.coverLayout.setApplyHeadline(this.headlineMode == 1);
            this.coverLayout.addVideoView(this.player.getView());

            // Layout customization waits until the cover is attached, and the listener removes
            // itself so it runs once.
            this.coverLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (coverLayout != null) {
                        coverLayout.customizeLayout(infeedPlacement);
                        coverLayout.removeOnAttachStateChangeListener(this);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {}
            });


            if (this.isHeadline()) {
                // In headline mode the video surface is layered as a media overlay, and the
                // transform end stops tracking.
                this.player.getVideoView().setZOrderMediaOverlay(true);
                coverLayout.addOnTransformFinishListener(() -> {
                    onHeadlineTransformEnd();
                });
            }

            // Both CTA views share one listener, attached only when there is a click URL and the
            // button is shown.
            if (!this.clickUrl.isEmpty() && this.isShowButton()) {
                View.OnClickListener onCtaClickListener = (v) -> onCtaClick(v);
                coverLayout.getCtaButtonInfeed().setOnClickListener(onCtaClickListener);
                coverLayout.getCtaButtonLabelHeadline().setOnClickListener(onCtaClickListener);
            }

            this.beenRendered = true;

            this.viewabilityMeasurer = new ViewabilityMeasurer(50);
            this.viewabilityMeasurer.addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
                @Override
                public void onViewabilityChange(int percentage, ViewabilityMeasurer.POSITION position) {
                    // Playback state follows visibility (at least 50 percent and visible), while
                    // the impression uses its own impTrackingInView threshold.
                    boolean isPlayerVisibleEnough = percentage >= 50 && ViewabilityMeasurer.isVisible(player.getView());

                    if (!impressed && percentage >= impTrackingInView) {
                        markImpressed();
                        registerMRCImpression(viewabilityMeasurer, 2000);
                    }

                    player.handleState(isPlayerVisibleEnough);
                }
            });

            this.viewabilityMeasurer.track(this.player.getView());
        }

        @Override
        protected void replaceVideoWithEndcard() {
            super.replaceVideoWithEndcard();

            if (this.viewabilityMeasurer != null) {
                this.viewabilityMeasurer.stopTracking();
            }

            if (this.coverLayout != null) {
                this.coverLayout.setApplyHeadline(false);
            }

            // The container is pinned to its current pixel size before its views are removed, so
            // it does not collapse while the end card is pending.
            RelativeLayout parentContainer = this.player.getView();
            ViewGroup.LayoutParams plp = parentContainer.getLayoutParams();
            plp.height = parentContainer.getHeight();
            plp.width = parentContainer.getWidth();
            parentContainer.setLayoutParams(plp);

            parentContainer.removeAllViews();
            this.player.stop();

            View endcardView = this.endCard.getView();

            // The end card is added on a later loop pass, at index 0, fading in over one second.
            new Handler().post(() -> {
                fadeInEndcard(endcardView, parentContainer);
            });
        }

        private static void fadeInEndcard(View endCandView, RelativeLayout container) {
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(1000);

            endCandView.setAnimation(animation);
            container.addView(endCandView, 0);
        }

        @Override
        public View getView() throws AdViewException {
            // Throws before rendering, after close (cover is null) and while the cover is in
            // headline state.
            if (this.player != null && this.coverLayout != null && this.coverLayout.isInHeadlineState() == false) {
                return this.coverLayout;
            } else {
                AdViewException e = new AdViewException();
                throw e;
            }
        }

        private void onCtaClick(View v) {
            this.redirect(this.clickUrl);
            // The click is also signalled to the player as a "click" event after the redirect.
            this.player.signalEvent("click");
        }

        private void onHeadlineTransformEnd() {
            // Once the headline transform ends, viewability no longer drives the player, and the
            // progress bar is shown.
            this.viewabilityMeasurer.stopTracking();
            this.player.showProgressBar();
        }

        @Override
        public void close() {
            super.close();

            if (this.viewabilityMeasurer != null) {
                this.viewabilityMeasurer.stopTracking();
            }

            if (coverLayout != null) {
                this.coverLayout.destroyDrawingCache();
                // Nulling the cover makes later getView calls throw and stops the completion
                // handler's headline path.
                this.coverLayout = null;
            }
        }

        @Override
        public void updateCTAButtonText(String text) {
            // The text is stored even before rendering, so a cover built later uses it.
            this.ctaText = text;

            if (this.coverLayout != null) {
                this.coverLayout.updateCtaButtonText(text);
            }
        }
    }
}
