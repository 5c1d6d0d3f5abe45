/*
 * Listens to ad load events and turns a render error into a delegate callback posted on the
 * banner's handler. Load start and load finish are ignored.
 */
package banner;

import app.mraid.LifecycleListener;

public final class BannerLoadListener implements LifecycleListener {

    public final RtbBannerView adView;

    public BannerLoadListener(RtbBannerView adView) {
        this.adView = adView;
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onRenderError() {
        // Posting moves the delegate call onto adView.handler instead of running it on the
        // caller's thread.
        adView.handler.post(() -> notifyRenderFailed(adView));
    }

    /**
     * Reads adView.delegate when the posted task runs and skips the call if none is set.
     */
    public static final void notifyRenderFailed(RtbBannerView adView) {
        BannerDelegate delegate = adView.delegate;
        if (delegate != null) {
            delegate.abstractBannerDidFailToRender("Failed to render the ad", adView.sdkName);
        }
    }
}
