/*
 * Base for mediated ads shown inline. preload asks the provider to build the network's view. On
 * success, it wraps that view in a FrameLayout carrying the shared ad-container id, places it in a
 * Container, renders it and broadcasts preload success. Click and impression callbacks fire
 * beacons, then notify the event listener. Screen capture draws the network view into a bitmap
 * along with the container's visible area, and close drops all three view references.
 */
package com.calsavex.ads.mediation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calsavex.ads.Controller;
import com.calsavex.ads.R;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.models.ScreenCapture;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.tools.Utils;

import org.json.JSONObject;

public abstract class MediatedInlineAd extends MediatedAd {

    /**
     * These three stay null until onAdLoaded runs and are nulled again by close.
     */
    protected Container container;
    protected FrameLayout adLayout;
    protected View mediatedAdView;

    public MediatedInlineAd(JSONObject placementDataObject) {
        super(placementDataObject);
    }

    @Override
    public void close() {
        // References are dropped before super.close so the views are no longer reachable from this
        // ad.
        mediatedAdView = null;
        if (container != null) container.removeReferences();
        if (adLayout != null) {
            adLayout.destroyDrawingCache();
            adLayout = null;
        }
        super.close();
    }


    @Override
    protected void getScreenScreenCapture(AdUnit.ScreenCaptureListener listener) {
        // With no view, a zero size or no container, the listener gets null; a width or height of
        // 0 would also make Bitmap.createBitmap throw.
        if (mediatedAdView == null || mediatedAdView.getWidth() <= 0 || mediatedAdView.getHeight() <= 0 || container == null || container.getLayout() == null) {
            listener.onScreenCaptured(null);
            return;
        }


        // A full-size ARGB bitmap of the network view, drawn through a Canvas below.
        Bitmap capturedBitmap = Bitmap.createBitmap(
                mediatedAdView.getWidth(),
                mediatedAdView.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas cnv = new Canvas(capturedBitmap);
        mediatedAdView.draw(cnv);

        Point offset = new Point();
        Rect rect = new Rect();
        // Fills rect with the container's visible area in global coordinates and offset with its
        // global origin, combined below by Utils.subsRectOffset.
        container.getLayout().getGlobalVisibleRect(rect, offset);

        ScreenCapture screenCapture = new ScreenCapture(
                capturedBitmap,
                container.getLayout().getWidth(),
                container.getLayout().getHeight(),
                mediatedAdView.getWidth(),
                mediatedAdView.getHeight(),
                Utils.subsRectOffset(rect, offset)
        );

        listener.onScreenCaptured(screenCapture);
    }

    @SuppressLint("ResourceType")
    @Override
    public void preload() {
        // Without a provider, the preload fails at once and no load metric is recorded.
        if (mediatedAdProvider == null) {
            broadcastPreloadError(new DIOError(DioErrorCode.ErrorLoadingMediationAdProvider, new Error("No Mediation Ad Provider")));
            return;
        }

        callMetricAdLoad();

        // this.context must already hold a WeakReference here, since get() is called on it
        // directly.
        mediatedAdProvider.createAdView(this.context.get(), this.adData, new MediatedAdViewListener() {
            @Override
            public void onAdLoaded(View adView) {
                mediatedAdView = adView;

                // Views are built on the application context, not on the caller's activity.
                Context applicationContext = Controller.getInstance().getContext().getApplicationContext();

                container = new Container(applicationContext, MediatedInlineAd.this);
                adLayout = new FrameLayout(applicationContext);

                // This id lets the interscroll listeners find the layout with findViewById.
                adLayout.setId(R.string.dioAdContainerLayout);

                // Initial size from getWidth and getHeight; render later overwrites it with fixed
                // sizes.
                RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
                        getWidth(),
                        getHeight());

                adLayout.setLayoutParams(adLayoutParams);

                ViewGroup.MarginLayoutParams adViewLayoutParams =
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                adViewLayoutParams.setMargins(0,0,0,0);
                // The network's view fills the whole frame with no margins.
                adView.setLayoutParams(adViewLayoutParams);

                adLayout.addView(adView);

                container.setView(adLayout);
                // The container is rendered before success is broadcast, so the layout is ready
                // when listeners react.
                container.render();

                broadcastPreloadSuccess();
            }

            @Override
            public void onError(DIOError error) {
                broadcastPreloadError(error);
            }

            @Override
            public void onAdClicked() {
                // The click beacon is fired before the listener hears about the click.
                AdUnit.callBeacon(dioClickTrackingBeacon());
                if (eventListener != null) eventListener.onClicked(MediatedInlineAd.this);
            }

            @Override
            public void onAdImpression() {
                // The ad is marked as impressed before onShown is delivered.
                markImpressed();
                if (eventListener != null) eventListener.onShown(MediatedInlineAd.this);
            }
        });
    }
}
