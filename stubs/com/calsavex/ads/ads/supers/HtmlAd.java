package com.calsavex.ads.ads.supers;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.calsavex.ads.R;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.components.MraidAdController;
import com.calsavex.ads.ads.components.SafeWebView;
import com.calsavex.ads.ads.models.ScreenCapture;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Display.io SDK's base of HTML ads: the answer's "markup" shown in a WebView,
 * inside the ad layout, inside a Container. A link the page opens is the ad's click. Events reach
 * the page as DOM events (viewableChange, stateChange, exposureChange, error ...) with their data
 * in event.detail. The impression fires the answer's "impressionBeacons" and the SDK's own beacon.
 */
public abstract class HtmlAd extends AdUnit implements MraidAdController.MraidAd {
    protected Container container;
    protected SafeWebView webView;
    protected FrameLayout adLayout;
    protected final String markup;
    /** 1 when the page is scaled to fill its slot */
    protected final int scaleWebViewToAd;
    protected final List<String> impressionBeacons = new ArrayList<>();
    /** Set while page navigations must not count as clicks */
    protected boolean disableFalseClick;
    /** Set when the ad had no fill and a fallback ran */
    protected boolean fallbackTriggered;

    public HtmlAd(JSONObject adObj) {
        super(adObj);
        markup = adObj.optString("markup");
        scaleWebViewToAd = adObj.optInt("scaleWebViewToAd");
        JSONArray beacons = adObj.optJSONArray("impressionBeacons");
        for (int i = 0; beacons != null && i < beacons.length(); i++) impressionBeacons.add(beacons.optString(i));
    }

    /** Builds the views with the markup loaded; the ad is loaded once they exist. */
    @Override
    public void preload() {
        if (markup.isEmpty()) {
            broadcastPreloadError(new DIOError(DioErrorCode.ErrorLoading, new Error("No markup in ad")));
            return;
        }
        try {
            renderComponents();
            createAdView(context.get());
        } catch (AdViewException e) {
            broadcastPreloadError(new DIOError(DioErrorCode.ErrorLoading, e));
            return;
        }
        callMetricAdLoad();
        broadcastPreloadSuccess();
    }

    /** Creates the WebView with the markup, the ad layout around it and its container, once. */
    protected void renderComponents() {
        if (webView != null) return;
        Context ctx = context.get();
        webView = new SafeWebView(ctx);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openUri(request.getUrl());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUri(Uri.parse(url));
                return true;
            }
        });
        webView.loadDataWithBaseURL("https://appsrv.adserver.example/srv", markup, "text/html", "utf-8", null);
        scaleWebView();
        adLayout = new FrameLayout(ctx);
        adLayout.setId(R.string.dioAdContainerLayout);
        adLayout.addView(webView, new FrameLayout.LayoutParams(AdUnit.getPxToDp(getWidth()), AdUnit.getPxToDp(getHeight()), Gravity.CENTER));
        container = new Container(ctx, this);
        container.setView(adLayout);
        container.render();
    }

    /** Sizes the page to the ad; formats that size their layout themselves leave it. */
    protected void scaleWebView() {
    }

    public View getView() {
        return container == null ? null : container.getLayout();
    }

    public View getCurrentWebView() {
        return webView;
    }

    /** A link opened by the page: the click. */
    public void openUri(Uri uri) {
        redirect(uri.toString());
    }

    public String getActivityType() {
        return "default";
    }

    public String getCurrentAppOrientation() {
        JSONObject json = new JSONObject();
        try {
            boolean landscape = context != null && context.get() != null
                    && context.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            json.put("orientation", landscape ? "landscape" : "portrait");
            json.put("locked", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void setViewable(boolean viewable) {
        triggerEvent("viewableChange", new JSONArray().put(viewable));
    }

    public void setContainerState(String state) {
        triggerEvent("stateChange", new JSONArray().put(state));
    }

    /** Tells the page how many percent of it are on screen, and where it is (in dp). */
    public void collectAndTriggerEvent(int percentage) {
        JSONArray data = new JSONArray().put(percentage);
        View layout = getView();
        if (layout != null) {
            try {
                float density = layout.getResources().getDisplayMetrics().density;
                data.put(new JSONObject()
                        .put("x", Math.round(layout.getLeft() / density))
                        .put("y", Math.round(layout.getTop() / density))
                        .put("width", Math.round(layout.getWidth() / density))
                        .put("height", Math.round(layout.getHeight() / density)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        triggerEvent("exposureChange", data);
    }

    /** Dispatches the event to the page as a DOM CustomEvent whose detail is the data. */
    public void triggerEvent(String name, JSONArray data) {
        if (webView == null) return;
        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent(" + JSONObject.quote(name) + ", {detail: " + data + "}));", null);
    }

    @Override
    public void triggerError(String message, String action) {
        triggerEvent("error", new JSONArray().put(message).put(action));
    }

    /** Closes the ad: a full screen ad by finishing its activity (which closes it), an inline one at once. */
    public void closeAd() {
        if (activity != null) {
            activity.finish();
        } else {
            close();
        }
    }

    /** Takes the ad's layout out of the screen it was shown on. */
    public void detachLayout() {
        View layout = getView();
        if (layout != null && layout.getParent() != null) ((ViewGroup) layout.getParent()).removeView(layout);
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public void toggleSound(boolean state) {
    }

    @Override
    protected void callImpBeacons() {
        for (String beacon : impressionBeacons) AdUnit.callBeacon(beacon);
        AdUnit.callBeacon(dioImpBeacon());
    }

    @Override
    protected void getScreenScreenCapture(ScreenCaptureListener listener) {
        View layout = getView();
        if (layout == null || webView == null || webView.getWidth() <= 0 || webView.getHeight() <= 0) {
            listener.onScreenCaptured(null);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        Rect rect = new Rect();
        Point offset = new Point();
        layout.getGlobalVisibleRect(rect, offset);
        listener.onScreenCaptured(new ScreenCapture(bitmap, layout.getWidth(), layout.getHeight(), webView.getWidth(), webView.getHeight(), Utils.subsRectOffset(rect, offset)));
    }

    @Override
    public void close() {
        super.close();
        if (container != null) container.removeReferences();
    }
}
