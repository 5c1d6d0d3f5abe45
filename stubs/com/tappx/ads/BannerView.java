// Stand-in for the Tappx SDK's banner view (not in this build): an ad WebView that asks the ad server for an ad of its
// format (AdRequester), shows the markup it gets and reports loaded, or failed on no fill or an error. A link the user
// follows in it counts as a click and opens outside the app.
package com.tappx.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BannerView extends AdWebView {

    AdFormat format = AdFormat.BANNER;
    private final AdRequestLoader loader = new AdRequestLoader();
    private Listener listener;

    public BannerView(Context context, boolean canShow) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) {
                    listener.onClicked();
                }
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setInline() {
        format = AdFormat.INLINE;
    }

    public void load(String adUnitId) {
        loader.setListener(new AdLoadListener() {
            @Override
            public void onLoaded(String ad) {
                loadDataWithBaseURL(AdRequester.baseUrl(), ad, "text/html", "UTF-8", null);
                loader.track();
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onFailed(AdException error) {
                Logger.debug("Banner failed: " + error.getType());
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
        loader.load(getContext(), adUnitId, new AdRequestParams2(format, null));
    }

    public void trackView(View view, AdGestureDetector gestureDetector) {
    }

    @Override
    public void destroy() {
        loader.cancel();
        super.destroy();
    }

    public interface Listener {

        void onLoaded();

        void onFailed();

        void onClicked();
    }
}
