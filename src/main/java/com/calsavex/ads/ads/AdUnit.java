/*
 * Base class for the ad formats that the factory builds from a JSON object, which also gives the
 * size, the screen-capture switch and the OM impression mode. Subclasses render the ad and report
 * load results through the preload listeners. markImpressed fires the impression beacons, the
 * shown callback and an optional screen capture only once. registerMRCImpression reports an OM
 * impression either at once or after a delay once visibility is checked. Clicks go through
 * redirect, which opens a Custom Tab or falls back to the redirect activity. close finishes the OM
 * session and removes the ad request from its placement.
 */
package com.calsavex.ads.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;

import com.calsavex.ads.Controller;
import com.calsavex.ads.DioInterstitialActivity;
import com.calsavex.ads.DioVideoInterstitialActivity;
import com.calsavex.ads.ads.components.OmController;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.models.ScreenCapture;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.service.BeaconService;
import com.calsavex.ads.service.ScreenCaptureService;
import com.calsavex.ads.tools.CustomTabsHelper;
import com.calsavex.ads.tools.Utils;
import com.iab.omid.library.displayio.adsession.AdEvents;
import com.iab.omid.library.displayio.adsession.AdSession;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public abstract class AdUnit extends Ad {
    protected int width;
    protected int height;
    /**
     * Nonzero turns on the screen-capture metric after the impression.
     */
    protected int cptr;
    protected int omidStart;
    /**
     * 1 makes registerMRCImpression mark the OM impression at once; any other value waits for the
     * delay and a visibility check.
     */
    protected int omidImp;
    protected OnErrorListener errorListener;
    /**
     * Held weakly so this ad does not keep the context from being collected.
     */
    protected WeakReference<Context> context;
    protected DioInterstitialActivity activity;
    protected AdSession omAdSession;
    protected AdEvents omAdEvents;

    /**
     * Notified in the order they were added; adding the same listener twice notifies it twice.
     */
    protected ArrayList<OnPreloadListener> preloadListeners = new ArrayList<>();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void render(Context context) throws DioSdkInternalException;

    public abstract boolean isVideo();

    protected abstract void callImpBeacons();

    /**
     * With omidImp 1 the OM impression is marked now; otherwise, after delay milliseconds, it is
     * marked only if the view is VISIBLE at that moment. new Handler() binds to the calling
     * thread's Looper, so the caller needs a thread that has one.
     */
    public void registerMRCImpression(View mraidWebview, int delay) {
        if (omidImp == 1) {
            markOmImpressionOnce();
        } else {
            new Handler().postDelayed(() -> impressIfVisible(mraidWebview), delay);
        }
    }

    /**
     * Works like the view version, but after the delay it requires the measurer's last viewability
     * to be at least impTrackingInView.
     */
    public void registerMRCImpression(ViewabilityMeasurer vm, int delay) {
        if (omidImp == 1) {
            markOmImpressionOnce();
        } else {
            new Handler().postDelayed(() -> checkViewabilityAndImpress(vm), delay);

        }
    }

    private void checkViewabilityAndImpress(ViewabilityMeasurer vm) {
        if (vm != null && vm.getLastViewability() >= impTrackingInView) {
            markOmImpressionOnce();
        }
    }

    private void impressIfVisible(View view) {
        if (view.getVisibility() == View.VISIBLE) markOmImpressionOnce();
    }

    @Override
    public void updateCTAButtonText(String text) {
    }

    private void markOmImpressionOnce() {
        // omImpressed is set only when an OM session exists, so a call made before the session is
        // created does nothing and a later call can still report once. The OM call is posted to
        // run on a later pass of the handler's looper.
        if (!omImpressed && omAdSession != null) {
            omImpressed = true;

            new Handler().post(this::notifyOmImpression);
        }
    }

    private void notifyOmImpression() {
        OmController.getInstance().impressionOccurred(omAdSession, this.omAdEvents);
    }

    protected boolean omImpressed = false;

    public AdUnit(JSONObject jObj) {
        super(jObj);

        // optInt reads a missing key as 0, which turns off screen capture and makes omidImp take
        // the delayed path.
        this.cptr = jObj.optInt("cptr");
        this.width = jObj.optInt("width");
        this.height = jObj.optInt("height");
        this.omidStart = jObj.optInt("omidStart");
        this.omidImp = jObj.optInt("omidImp");

        // The context is taken from the Controller when the ad is built.
        this.context = new WeakReference<>(Controller.getInstance().getContext());
    }

    public static AdUnit factory(JSONObject jObj) {
        try {
            // The type is upper-cased with Locale.US and turned into an AdUnitType. A string that
            // matches no constant makes valueOf throw, which is logged and gives null, and a
            // constant without a case also gives null; e.g. "banner" becomes BANNER and goes to
            // Banner.factory.
            AdUnitType adUnitType = AdUnitType.valueOf(jObj.optString("adUnitType", "notype").toUpperCase(Locale.US));
            String subType = jObj.optString("subtype");

            // An "html" subtype gives null when the device has no WebView package.
            if (subType.equals("html") && !Utils.isWebViewPackageExisted(Controller.getInstance().getContext())) {
                return null;
            }

            switch (adUnitType) {
                case INTERSTITIAL:
                    return Interstitial.factory(jObj);
                case BANNER:
                    return Banner.factory(jObj);
                case INFEED:
                    return Infeed.createInfeedAd(jObj);
                case MEDIUMRECTANGLE:
                    return MediumRectangle.factory(jObj);
                case INTERSCROLLER:
                    return Interscroller.createAd(jObj);
                case REWARDEDVIDEO:
                    return RewardedVideo.factory(jObj);
                case INRING:
                    return InRing.factory(jObj);
            }

        } catch (Exception e) {
            Log.e("DIO_SDK", e.getLocalizedMessage(), e);
        }
        return null;
    }

    @Override
    protected void createAdView(Context context) throws AdViewException {
    }

    public abstract static class OnErrorListener {
        public abstract void onError();
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Clears the activity, context and error listener; the interstitial activity calls this from
     * onDestroy.
     */
    public void detachActivityRefs() {
        if (activity != null) {
            activity = null;
        }

        if (context != null && context.get() != null) {
            context = null;
        }

        if (errorListener != null) {
            errorListener = null;
        }
    }

    protected abstract void getScreenScreenCapture(ScreenCaptureListener listener);

    protected void callMetricAdLoad() {
        // Example: an impression beacon "<uri>/imp?msessId=R&p=P&app=A" becomes the same URL with
        // "&metric=adLoad" appended.
        String uri = this.dioImpBeacon() + "&metric=adLoad";
        AdUnit.callBeacon(uri);
        Log.d("DIO_SDK", "calling  AdLoad metric beacon on " + uri);
    }

    public static void callBeacon(String uri) {
        // Null or empty URIs are skipped; otherwise each call creates its own BeaconService.
        if (uri != null && !uri.isEmpty()) {

            new BeaconService(uri).callBeacon();
        }
    }

    public abstract static class ScreenCaptureListener {
        public abstract void onScreenCaptured(ScreenCapture screen);
    }

    public abstract static class OnPreloadListener {
        public void onNoFill() {
        }

        public abstract void onLoaded();

        public abstract void onError(DIOError e);
    }

    public void addPreloadListener(OnPreloadListener listener) {
        this.preloadListeners.add(listener);
    }

    protected void broadcastPreloadSuccess() {
        // loaded is set before the listeners run, and the listeners are notified on every call,
        // not only the first.
        if (!loaded) {
            loaded = true;
        }

        for (OnPreloadListener listener : preloadListeners) {
            listener.onLoaded();
        }

        Controller.getInstance().logMessage("Preload success. " + getDescription(), 3, "DIO_SDK");
    }

    protected void broadcastPreloadError(DIOError error) {
        // Unlike the success path, this leaves loaded unchanged.
        for (OnPreloadListener listener : preloadListeners) {
            listener.onError(error);
        }

        Controller.getInstance().logMessage("Preload error. " + getDescription(), 3, "DIO_SDK");
    }

    public String getOrientation() {
        // A square ad counts as landscape: 320x480 is portrait, while 480x320 and 300x300 are
        // landscape.
        return this.getHeight() > this.getWidth() ? DioInterstitialActivity.ORIENTATION_PORTRAIT : DioInterstitialActivity.ORIENTATION_LANDSCAPE;
    }

    public void markImpressed() {
        // impressed is set before the beacons and callbacks, so a call made again from a listener
        // does not fire them twice.
        if (!impressed) {
            Log.d("DIO_SDK", "Impression event on placement " + this.placementId);
            Controller.getInstance().logMessage("Impression event: " + getDescription(), 3, "DIO_SDK");
            this.impressed = true;
            this.callImpBeacons();

            if (eventListener != null) eventListener.onShown(this);

            captureScreenMetric();
        }
    }

    private void captureScreenMetric() {
        // Skipped when cptr is 0 or Utils.getMemorySizeMB reports under 100 MB; otherwise the
        // subclass captures the screen, and the capture is posted to the impression beacon URL
        // with "&metric=screenCapture".
        if (cptr == 0) return;
        if (Utils.getMemorySizeMB(Controller.getInstance().getContext()) < 100) {
            Log.i("DIO_SDK", "Free RAM on the device is lower than 100 Mb");
            return;
        }
        getScreenScreenCapture(new ScreenCaptureListener() {
            @Override
            public void onScreenCaptured(ScreenCapture screen) {
                String uri = AdUnit.this.dioImpBeacon() + "&metric=screenCapture";
                new ScreenCaptureService(uri).postScreenCapture(screen);
            }
        });
    }

    public void activityPaused() {
    }

    public void activityResumed() {
    }

    @Override
    public boolean reportUserClick() {
        return false;
    }

    protected String dioImpBeacon() {
        // Built from the static Controller.uri and the request, placement and app ids, e.g.
        // "<uri>/imp?msessId=R&p=P&app=A".
        return Controller.uri + "/imp?" + "msessId=" + this.getRequestId() + "&p=" + this.getPlacementId() + "&app=" + Controller.getInstance().getAppId();
    }

    protected String dioClickTrackingBeacon() {
        // String.replace swaps every "imp?" for "click?", so the path becomes /click? with the
        // same query.
        return dioImpBeacon().replace("imp?", "click?");
    }

    private void launchRedirectActivity(final String clickUrl) {
        // Starts the video interstitial activity with cmd "redirect", which opens the URL through
        // ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that
        // is not an activity.
        Intent intent = new Intent(context.get(), DioVideoInterstitialActivity.class);
        intent.putExtra("clk", clickUrl);
        intent.putExtra("cmd", "redirect");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivityWithBrandSafety(context.get(), intent);
    }

    public static int getPxToDp(int px) {
        // Treats the argument as dp and returns pixels: applyDimension multiplies by the display
        // density, so 10 at density 2.0 gives 20, cut toward zero by the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, Controller.getInstance().getContext().getResources().getDisplayMetrics());
    }

    protected void redirect(String clickUrl) {
        // The listener callback and the URL launch share one try, so any exception from either is
        // printed and ignored and a click never throws to the caller.
        Controller.getInstance().logMessage("Ad clicked. " + getDescription() + " \nURL: " + clickUrl, 3, "DIO_SDK");

        try {
            if (eventListener != null) eventListener.onClicked(this);

            openClickUrl(clickUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openClickUrl(final String clickUrl) {
        // A Custom Tab is used when CustomTabsHelper reports support for the context, with
        // NEW_TASK added so it can start from a context that is not an activity; otherwise the
        // redirect activity opens the URL.
        if (CustomTabsHelper.isCustomTabsSupported(context.get())) {
            final CustomTabsIntent customTabsIntent = (new CustomTabsIntent.Builder()).build();
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchUrlWithBrandSafety(customTabsIntent, context.get(), Uri.parse(clickUrl));
        } else {
            launchRedirectActivity(clickUrl);
        }
    }

    // Reports the click to brand safety tracking before starting the activity
    public static void startActivityWithBrandSafety(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "io.display.sdk");
        context.startActivity(intent);
    }

    // Reports the click to brand safety tracking before opening the custom tab
    public static void launchUrlWithBrandSafety(CustomTabsIntent customTabsIntent, Context context, Uri uri) {
        // A null Uri returns before both the brand safety report and the launch.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V");
        if (uri == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(uri, "io.display.sdk");
        customTabsIntent.launchUrl(context, uri);
    }

    @Override
    public void close() {
        // The event listener is told and cleared, and the OM session is finished and cleared, so a
        // second close skips both. Removing the request from the placement and the log message run
        // on every call, and lookup errors are only logged.
        if (eventListener != null) {
            eventListener.onClosed(this);
            eventListener = null;
        }

        if (omAdSession != null) {
            Log.i("DIO_SDK", "OM session finish");
            omAdSession.finish();
            omAdSession = null;
        }

        try {
            Controller.getInstance().getPlacement(placementId).destroyAdRequest(requestId);
        } catch (Exception e) {
            Log.e("DIO_SDK", e.getLocalizedMessage(), e);
        }
        Controller.getInstance().logMessage("Ad closed. " + this.getDescription(), 3, "DIO_SDK");

    }

    @NonNull
    @Override
    public String getDescription() {
        return "AdUnit: " + getClass().getSimpleName() + ", Placement id: " + getPlacementId() + ", Request id: " + getRequestId();
    }

    @Override
    public String getAdvertiserName() {
        // Uses the first advertiser domain and returns the text before its first dot, so
        // "shop.example.com" gives "shop". No domain, an empty domain, a domain with no dot or one
        // starting with a dot gives "".
        String domain = adomain.isEmpty() ? "" : adomain.get(0);
        if (domain.isEmpty()) return "";
        int separatorIndex = domain.indexOf(".");
        if (separatorIndex == -1 || separatorIndex == 0) return "";

        String appName = domain.substring(0, separatorIndex);

        return appName;
    }

    @Override
    public String getAdvertiserClickUrl() {
        String domain = adomain.isEmpty() ? "" : adomain.get(0);

        return dioImpBeacon().replace("imp?", "click?") + "&tracked=1" + "&advertiserClickUrl=https://" + domain;
    }
}
