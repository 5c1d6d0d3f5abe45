/*
 * A WebView base for ad content that turns off file and content access and ties itself to a
 * session created through the SDK component during construction. It forwards window, visibility
 * and destroy events to optional listeners. Loads are moved onto the main thread, so loadUrl can
 * be called from any thread. Destroying the view removes it from the registry. It then destroys
 * the WebView at once, or, while the session is active, defers that by one second on the main
 * looper. The session is destroyed right after in both cases.
 */
package com.tappx.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.util.Map;

abstract public class AdWebView extends BaseWebView {
    /**
     * Main-looper handler used to post the deferred destroy.
     */
    private final Handler mainHandler;
    private WebViewSession adController;
    private VisibilityChangedListener visibilityListener;
    /**
     * Last known visibility, so the visibility listener fires only on a real change between
     * visible and not visible.
     */
    private boolean visible;
    private WebViewEventsListener webViewEventsListener;
    /**
     * Shared by all instances, so initialize runs only for the first instance constructed.
     */
    private static boolean settingsConfigured = false;

    public interface WebViewEventsListener {
        void onAttachedToWindow();

        void onDestroyed();

        void onDetached();

        void onViewVisibilityChanged(View view, int visibility);
    }

    public interface VisibilityChangedListener {
        void onVisibleChanged(boolean visible);
    }

    private void initialize(Context context) {
    }

    static void destroyDeferred(AdWebView webView) {
        webView.destroyView();
    }

    private void destroyView() {
        super.destroy();
    }

    public AdWebView(Context context) {
        // Passes the application context to the WebView, so getContext() returns it rather than
        // the caller's context.
        super(context.getApplicationContext());
        this.mainHandler = new Handler(Looper.getMainLooper());
        setRenderEnabled(false);
        configureSettings();
        WebViewHelper.setup(this);
        if (!settingsConfigured) {
            initialize(getContext());
            settingsConfigured = true;
        }
        this.visible = getVisibility() == VISIBLE;
        // Created last, after settings and visibility are in place; the caller's original context
        // is used to look up the SDK component.
        this.adController = SdkComponent.get(context).getSessionFactory().createSession(this);
    }

    private void configureSettings() {
        getSettings().setAllowFileAccess(false);
        getSettings().setAllowContentAccess(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Only reports onDestroyed to the events listener; nothing else is paused here.
     */
    public void pauseEvents() {
        WebViewEventsListener webViewEventsListener = this.webViewEventsListener;
        if (webViewEventsListener != null) {
            webViewEventsListener.onDestroyed();
        }
    }

    @Override
    public void destroy() {
        WebViewRegistry.remove(this);
        removeAllViews();
        WebViewSession controller = this.adController;
        if (controller != null && controller.isActive()) {
            // An active session gets time to finish before the view is destroyed
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdWebView.destroyDeferred(AdWebView.this);
                }
            }, 1000L);
        } else {
            super.destroy();
        }
        // Runs even when the WebView destroy is deferred, so the session is destroyed about a
        // second before the delayed destroy fires.
        WebViewSession activeController = this.adController;
        if (activeController != null) {
            activeController.destroy();
        }
    }

    @Override
    public void loadUrl(final String url, final Map<String, String> additionalHttpHeaders) {
        // Off the main thread the load is posted, so this returns before loading starts.
        if (!ThreadUtils.isMainThread()) {
            ThreadUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    AdWebView.super.loadUrl(url, additionalHttpHeaders);
                }
            });
        } else {
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WebViewEventsListener webViewEventsListener = this.webViewEventsListener;
        if (webViewEventsListener != null) {
            webViewEventsListener.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Notifies the listener before calling super, the reverse of the order used in
        // onAttachedToWindow.
        WebViewEventsListener webViewEventsListener = this.webViewEventsListener;
        if (webViewEventsListener != null) {
            webViewEventsListener.onDetached();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only VISIBLE counts as visible: INVISIBLE and GONE both map to false. Switching between
        // those two fires no visibility callback, but it still reaches the events listener.
        boolean nowVisible = visibility == VISIBLE;
        if (nowVisible != this.visible) {
            this.visible = nowVisible;
            VisibilityChangedListener visibilityChangedListener = this.visibilityListener;
            if (visibilityChangedListener != null) {
                visibilityChangedListener.onVisibleChanged(this.visible);
            }
        }
        WebViewEventsListener webViewEventsListener = this.webViewEventsListener;
        if (webViewEventsListener != null) {
            webViewEventsListener.onViewVisibilityChanged(changedView, visibility);
        }
    }

    public void setVisibilityChangedListener(@Nullable VisibilityChangedListener visibilityChangedListener) {
        this.visibilityListener = visibilityChangedListener;
    }

    public void setWebviewEventsListener(WebViewEventsListener webViewEventsListener) {
        this.webViewEventsListener = webViewEventsListener;
    }

    public void setRenderEnabled(boolean enabled) {
        // Intentionally empty
    }

    /**
     * Lets media in the page start playing without a user gesture.
     */
    public void allowAutoplay() {
        getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    @Override
    public void loadUrl(final String url) {
        if (!ThreadUtils.isMainThread()) {
            ThreadUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    AdWebView.super.loadUrl(url);
                }
            });
        } else {
            super.loadUrl(url);
        }
    }

    /**
     * Registers the view with the session as an obstruction; does nothing when there is no
     * session.
     */
    public void trackView(View adView, ObstructionPurpose originalVisibility) {
        WebViewSession controller = this.adController;
        if (controller != null) {
            controller.addObstruction(adView, originalVisibility);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Reports each touch to the external touch-detection utility before normal dispatch; the
        // return value comes from super alone.
        DetectTouchUtils.viewOnTouch("com.tappx", this, motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
