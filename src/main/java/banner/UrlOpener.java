/*
 * Opens banner ad URLs in an outside activity and reports the click. A valid URL is launched with
 * ACTION_VIEW, the banner's lifecycle callbacks are registered on the Application, and the
 * delegate hears click, then pause, on the banner's handler. Invalid URLs and a missing handler
 * activity are only logged.
 */
package banner;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import com.safedk.android.utils.Logger;

import logging.Log2;
import logging.LogTag;

import app.mraid.MraidSettings;

public final class UrlOpener implements MraidSettings {

    public final RtbBannerView adView;
    public final Context context;

    public UrlOpener(Context context, RtbBannerView adView) {
        this.context = context;
        this.adView = adView;
    }

    @Override
    public final void openUrl(String url) {
        try {
            // URLUtil.isValidUrl returns false for null and malformed strings, which fall through
            // to the log below.
            if (URLUtil.isValidUrl(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // If no activity can handle the intent, the exception skips the registration and
                // click notification below.
                startActivityLogged(context, intent);

                Context context = this.context.getApplicationContext();
                // Registration happens only when the application context is an Application
                // instance.
                Application app = context instanceof Application ? (Application) context : null;
                if (app != null) {
                    app.registerActivityLifecycleCallbacks(adView.lifecycleCallbacks);
                }

                // Posted to adView.handler so the delegate runs on that handler's thread;
                // adView.delegate must be non-null when the task runs.
                adView.handler.post(() -> notifyBannerClicked(adView));
                return;
            }

            LogTag logTag = adView.logger;
            // Logs at level 6; when that level is not loggable, nothing is recorded.
            if (Log2.isLoggable(6)) {
                Log2.log(6, Log2.format(logTag, "Failed to open url: " + url));
                return;
            }
        } catch (ActivityNotFoundException ignored) {
            LogTag logTag = adView.logger;
            if (Log2.isLoggable(6)) {
                Log2.log(6, Log2.format(logTag, "Failed to open url: " + url));
            }
        }
    }

    public static final void notifyBannerClicked(RtbBannerView adView) {
        // The click is reported before the pause.
        adView.delegate.abstractBannerDidClick(adView.sdkName);
        adView.delegate.abstractBannerDidPauseForAd(adView.sdkName);
    }

    // Reports the call to SafeDK before starting the activity; a null intent is ignored.
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
