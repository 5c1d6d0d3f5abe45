/*
 * Controller for HTML inline ads. Its factory accepts only HtmlAdModel. Loading records the ad
 * info on the tracker and then hands the ad to a new BannerPresenter. release() destroys that
 * presenter and drops the reference.
 */
package com.tappx.ads;

import android.content.Context;

final public class InlineAdController extends AdController {
    private BannerPresenter presenter;

    final static public class InlineAdControllerFactory implements AdController.Factory {
        final private AdSession2 dependencies;

        public InlineAdControllerFactory(AdSession2 adSession) {
            this.dependencies = adSession;
        }

        @Override
        public AdController create() {
            return new InlineAdController(this.dependencies);
        }

        @Override
        public boolean supports(AdModel ad) {
            return ad instanceof HtmlAdModel;
        }
    }

    InlineAdController(AdSession2 adSession) {
        super(adSession);
    }

    @Override
    protected long getTimeout(AdModel ad) {
        // The cast relies on supports() having admitted only HtmlAdModel; any other model would
        // throw ClassCastException.
        return resolveTimeout((HtmlAdModel) ad);
    }

    @Override
    protected void loadAd(Context context, AdController.Listener listener, AdModel ad) {
        loadBanner(context, listener, (HtmlAdModel) ad);
    }

    @Override
    protected void release() {
        BannerPresenter bannerPresenter = this.presenter;
        if (bannerPresenter != null) {
            bannerPresenter.release();
        }
        // Cleared so that a second release() does nothing.
        this.presenter = null;
    }

    protected void loadBanner(Context context, final AdController.Listener listener, HtmlAdModel content) {
        getTracker().setAdInfo(content.getAdInfo());
        this.presenter = new BannerPresenter(context);
        this.presenter.show(content, listener);
    }

    protected long resolveTimeout(HtmlAdModel ad) {
        int timeout = ad.getTimeout();
        // A positive ad timeout wins; for example, 5000 returns 5000. Zero or a negative value
        // falls back to the base controller's default.
        if (timeout > 0) {
            return timeout;
        }
        return super.getTimeout(ad);
    }
}
