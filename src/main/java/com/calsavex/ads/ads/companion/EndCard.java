/*
 * Builds and owns the WebView that shows an ad end card. createEndCard picks a subclass from the
 * JSON. Each subclass supplies the page through createMarkup and then calls createView, which
 * loads the page and fires the creative-view beacons the first time the view is attached to a
 * window. The page never navigates on a link: EndCardWebViewClient fires the click-tracking beacon
 * and passes the URL to the registered EndcardClickListener. close destroys the WebView, after
 * which getView returns null.
 */
package com.calsavex.ads.ads.companion;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.components.SafeWebView;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class EndCard {
  public interface EndcardClickListener {
    void onClicked(String link);
  }

  /**
   * Beacon URLs fired on the first attach of the view; filled only in the constructor.
   */
  private final List<String> creativeViewBeacons = new ArrayList<>();
  private final int width;
  private final int height;
  /**
   * Set by subclasses and passed to AdUnit.callBeacon on every intercepted link, whether or not a
   * subclass assigned it.
   */
  protected String clickTrackingUrl;
  private SafeWebView webView;
  private EndcardClickListener clickListener;

  protected EndCard(@NonNull JSONObject jsonEndCard) {
    // A missing or non-numeric width or height becomes 0.
    width = jsonEndCard.optInt("width", 0);
    height = jsonEndCard.optInt("height", 0);

    JSONArray creativeViewEvents = jsonEndCard.optJSONArray("creativeViewBeacons");

    if (creativeViewEvents != null && creativeViewEvents.length() > 0) {
      // If reading an entry throws, the loop stops there and the beacons already added are kept.
      try {
        for (int i = 0; i < creativeViewEvents.length(); i++) {
            creativeViewBeacons.add(creativeViewEvents.getString(i));
        }
      } catch (Exception ignored) {

      }
    }
  }

  @Nullable
  public static EndCard createEndCard(@Nullable JSONObject jsonEndCard) {
    if (jsonEndCard == null) {
      return null;
    }

    if (jsonEndCard.optString("StaticResource").startsWith("https")) {
        return new StaticEndCard(jsonEndCard);
    } else if (!jsonEndCard.optString("HTMLResource").isEmpty()) {
        return new HtmlEndCard(jsonEndCard);
    } else if (!jsonEndCard.optString("IFrameResource").isEmpty()) {
        return new IFrameEndCard(jsonEndCard);
    } else {
        return null;
    }
  }

  public void close() {
    if (webView != null) {
      webView.destroy();
      webView = null;
    }
  }

  protected void createView() {
    // Returning early keeps one WebView across repeated calls; after close, a new one is built.
    if (webView != null) {
      return;
    }

    webView = new SafeWebView(Controller.getInstance().getContext());
    WebSettings settings = webView.getSettings();

    settings.setDefaultTextEncodingName("utf-8");
    settings.setTextZoom(100);
    settings.setJavaScriptCanOpenWindowsAutomatically(false);
    settings.setLoadWithOverviewMode(true);
    settings.setLoadsImagesAutomatically(true);
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setPadding(0, 0, 0, 0);
    webView.setWebViewClient(new EndCardWebViewClient());

    String baseUrl = "https://appsrv.adserver.example/srv";
    // createMarkup is abstract and runs here, so a subclass must set every field its markup reads
    // before calling createView, as StaticEndCard does at the end of its constructor. Relative
    // references in the page resolve against the fixed https base URL.
    webView.loadDataWithBaseURL(baseUrl, createMarkup(), "text/html", "utf-8", null);
    webView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        for (String endCardEvent : creativeViewBeacons) {
          AdUnit.callBeacon(endCardEvent);
        }

        // Removing itself means the beacons fire only on the first attach, not each time the view
        // is re-added to a window.
        v.removeOnAttachStateChangeListener(this);
      }

      @Override
      public void onViewDetachedFromWindow(View v) {

      }
    });

    ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    );
    webView.setLayoutParams(webViewParams);
  }

  protected abstract String createMarkup();

  public int getHeight() {
    return height;
  }

  /**
   * Null before createView and after close.
   */
  public View getView() {
    return webView;
  }

  public int getWidth() {
    return width;
  }

  public void setEndcardClickListener(EndcardClickListener listener) {
    this.clickListener = listener;
  }

  private class EndCardWebViewClient extends WebViewClient {
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel refuses the load, and close tears down the WebView so the card is no longer
        // shown.
        handler.cancel();
        close();
    }

    private boolean handleUrl(WebView view, String url) {
      // Every link the page tries to open ends here. The click-tracking beacon fires before the
      // listener is told. Returning true stops the WebView from navigating, so the end card stays
      // on screen.
      AdUnit.callBeacon(clickTrackingUrl);

      if (clickListener != null) {
        clickListener.onClicked(url);
      }

      return true;
    }

    /**
     * These do not override WebViewClient methods; both shouldOverrideUrlLoading overloads below
     * route through them to handleUrl.
     */
    public boolean handleShouldOverrideUrlLoading(WebView view, String url) {
      return handleUrl(view, url);
    }

    public boolean handleShouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public void onLoadResource(WebView view, String url) {
      super.onLoadResource(view, url);
      CreativeInfoManager.onResourceLoaded("io.display.sdk", view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      BrandSafetyUtils.onWebViewPageStarted("io.display.sdk", view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      BrandSafetyUtils.onWebViewReceivedError("io.display.sdk", view, errorCode, description, failingUrl);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      // The default response from super goes through the creative-info manager, and whatever that
      // returns is served to the page.
      return CreativeInfoManager.onWebViewResponseWithHeaders("io.display.sdk", view, request, super.shouldInterceptRequest(view, request));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      Logger.d("AdSdk|SafeDK: Execution> Lcom/calsavex/ads/ads/companion/EndCard$b;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z");
      boolean handled = handleShouldOverrideUrlLoading(view, request);
      // The handled flag goes to the brand-safety hook after the click has been processed, then is
      // returned unchanged.
      BrandSafetyUtils.onShouldOverrideUrlLoading("io.display.sdk", view, request, handled);
      return handled;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Logger.d("AdSdk|SafeDK: Execution> Lcom/calsavex/ads/ads/companion/EndCard$b;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Ljava/lang/String;)Z");
      boolean handled = handleShouldOverrideUrlLoading(view, url);
      BrandSafetyUtils.onShouldOverrideUrlLoading("io.display.sdk", view, url, handled);
      return handled;
    }
  }
}
