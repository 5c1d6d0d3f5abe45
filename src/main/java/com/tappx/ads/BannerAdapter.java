/*
 * Adapts a banner web view to the generic ad-view adapter contract. createView builds the banner
 * once, wires its listener, chooses inline layout when needed and starts loading; the banner's
 * load, fail and click events go to whichever adapter listener is set at that moment. pause and
 * destroy act only while a banner exists, and destroy detaches the banner's listener before
 * destroying it so its events stop being forwarded.
 */
package com.tappx.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class BannerAdapter implements AdViewAdapter {

  private AdViewAdapter.Listener listener;
  private BannerView banner;

  /**
   * Events that arrive while no adapter listener is set are dropped, not queued.
   */
  private BannerView.Listener bannerListener =
      new BannerView.Listener() {
        @Override
        public void onLoaded() {
          Logger.debug("");
          if (listener != null) {
            listener.onAdLoaded(banner);
          }
        }

        @Override
        public void onFailed() {
          Logger.debug("");
          if (listener != null) {
            listener.onAdLoadFailed();
          }
        }

        @Override
        public void onClicked() {
          if (listener != null) {
            listener.onAdClicked();
          }
        }
      };

  private final Context context;

  BannerAdapter(Context context) {
    this.context = context;
  }

  @Override
  public void destroy() {
    if (banner != null) {
      banner.setListener(null);
      banner.destroy();
      banner = null;
    }
  }

  @Override
  public void resume() {
  }

  @Override
  public void pause() {
    if (banner == null) {
      return;
    }
    WebViewUtils.pause(banner);
  }

  @Override
  public void setMuted(boolean muted) {
  }

  @Override
  public void setListener(AdViewAdapter.Listener listener) {
    this.listener = listener;
  }

  @Override
  public View createView(AdFormat adFormat, String auctionId, AdViewAdapter.ShowInterceptor showInterceptor) {
    Logger.debug("");
    if (null == banner) {
      try {
        // The show interceptor is asked only here, once; a null interceptor means false, and later
        // calls reuse the banner and ignore a new interceptor.
        banner = new BannerView(context, canShow(showInterceptor));
        banner.setListener(bannerListener);

        if (adFormat == AdFormat.INLINE || SdkFlags.forceInline) {
          banner.setInline();
        }

        banner.load(auctionId);
      } catch (Exception e) {
        View fallback = new LinearLayout(context);
        if (null != listener) {
          listener.onAdLoadFailed();
        }
        return fallback;
      }
    }

    return banner;
  }

  private boolean canShow(AdViewAdapter.ShowInterceptor showInterceptor) {
    return showInterceptor != null && showInterceptor.shouldShow();
  }

  @Override
  public void trackView(View view, AdGestureDetector gestureDetector) {
    if (null != banner) {
      banner.trackView(view, gestureDetector);
    }
  }
}
