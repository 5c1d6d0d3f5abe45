/*
 * Shows a full-screen ad, or forwards an ad click to an external viewer, depending on the "cmd"
 * intent extra. For "renderAdComponents" it finds the ad through the Controller singleton by
 * placement and request id, makes ad errors finish this screen, and passes itself to the ad's
 * render method; pause and resume are then forwarded to that ad. For "redirect" it opens the "clk"
 * URL with an ACTION_VIEW intent and finishes. The ad can change orientation and back-key handling
 * through the public methods. onDestroy frees the Controller's interstitial lock, closes an
 * impressed ad and clears the ad's references to this activity.
 */
package com.calsavex.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.components.MraidAdController;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.exceptions.ErrorLevel;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

public class DioInterstitialActivity extends Activity {
    public static final String ORIENTATION_PORTRAIT = "portrait";
    public static final String ORIENTATION_LANDSCAPE = "landscape";
    /**
     * Set from intent extras: the placement and request ids in renderAdComponents, and the app and
     * campaign ids only on the redirect path, only when both of those extras are present.
     */
    String placementId;
    String requestId;
    String appId;
    String cpnId;
    AdUnit adUnit;

    /**
     * Checked by onBackPressed; the redirect path sets it to true again before opening the URL.
     */
    private boolean backEnabled = true;

    /**
     * Only one listener is kept; a new setOnOrientationChangeListener call replaces the old one,
     * and null stops forwarding.
     */
    OnOrientationChangeListener orientationChangeListener;

    /**
     * Looks up placement, then ad request, then ad. Any DioSdkException from that chain is
     * rethrown as an internal error, so onCreate logs it and finishes. A null ad finishes the
     * activity without rendering.
     */
    private void renderAdComponents() throws DioSdkInternalException {
        Controller controller = Controller.getInstance();
        Intent intent = getIntent();
        placementId = intent.getStringExtra("placementId");
        requestId = intent.getStringExtra("requestId");

        AdUnit ad;
        try {
            ad = controller.getPlacement(placementId).getAdRequestById(requestId).getAd();
        } catch (DioSdkException e) {
            throw new DioSdkInternalException(e.getMessage(), ErrorLevel.ErrorLevelError);
        }
        if (ad == null) {
            this.finish();
            return;
        }
        // Set before render, so an error reported while rendering already closes this screen.
        ad.setOnErrorListener(new AdUnit.OnErrorListener() {
            @Override
            public void onError() {
                DioInterstitialActivity.this.finish();
            }
        });
        // Stored before render, so onResume, onPause and onDestroy can reach the ad even if render
        // throws and onCreate finishes the activity.
        adUnit = ad;
        adUnit.render(this);
    }

    private void handleRedirectCommand() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DioInterstitialActivity.this.setBackEnabled(true);

                Intent intent = DioInterstitialActivity.this.getIntent();

                // The app and campaign ids are copied together or not at all.
                if (intent.hasExtra("appId") && intent.hasExtra("cpnId")) {
                    DioInterstitialActivity.this.appId = intent.getStringExtra("appId");
                    DioInterstitialActivity.this.cpnId = intent.getStringExtra("cpnId");
                }

                String clickUrl = intent.getStringExtra("clk");

                DioInterstitialActivity.this.doExtRedirect(clickUrl);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // postCreate has to run before any content is set, because requestWindowFeature is only
        // accepted before that point.
        super.onCreate(savedInstanceState);
        postCreate();

        String cmd = getIntent().getStringExtra("cmd");

        switch (cmd) {
            case "renderAdComponents":
                try {
                    renderAdComponents();
                } catch (DioSdkInternalException e) {
                    Log.e("DIO_SDK", e.getLocalizedMessage(), e);
                    this.finish();
                }
                break;
            case "redirect":
                try {
                    handleRedirectCommand();
                } catch (Exception e) {
                    Log.e("DIO_SDK", "Click redirect failed due to an exception : " + e.getLocalizedMessage(), e);
                    this.finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adUnit is set only on the render path, so on the redirect path this and onPause do
        // nothing.
        if (adUnit != null) adUnit.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adUnit != null) adUnit.activityPaused();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientationChangeListener != null) {
            // Passes the new Configuration.ORIENTATION_* value to the registered listener, if any.
            orientationChangeListener.onOrientationChange(newConfig.orientation);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cast requires adUnit to be an MraidAdController.MraidAd whenever request code 999
        // comes back cancelled; that result is reported to the ad as a failed calendar event.
        if (requestCode == 999 && resultCode == RESULT_CANCELED) {
            ((MraidAdController.MraidAd) adUnit).triggerError("Unable to create calendar event: action canceled", "createCalendarEvent");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The interstitial lock is freed before any ad cleanup. close() runs only for an ad that
        // was impressed, and its exceptions are printed and ignored, so detachActivityRefs and the
        // log message still run.
        Controller.getInstance().freeInterstitialLock();

        if (adUnit != null) {
            if (adUnit.isImpressed()) {
                try {
                    adUnit.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            adUnit.detachActivityRefs();

            Controller.getInstance().logMessage("Ending Interstitial activity. " + adUnit.getDescription(), 1, "DIO_SDK");
        }

    }

    @Override
    public void onBackPressed() {
        // While backEnabled is false the back press is ignored, so the back key cannot dismiss the
        // ad.
        if (this.backEnabled) {
            super.onBackPressed();
        }
    }

    /**
     * Makes the window full screen and immersive: no title, explode transitions, fullscreen and
     * no-limits flags, and system UI flags that hide the status and navigation bars. On Android 11
     * (R) and later it also hides the system bars through WindowInsetsController, lets a swipe
     * show them for a moment, turns off navigation bar contrast, and lets the layout reach into
     * short-edge display cutouts.
     */
    protected void postCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getWindow();
        w.setEnterTransition(new Explode());
        w.setExitTransition(new Explode());
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // IMMERSIVE_STICKY keeps the bars hidden again after a swipe has briefly shown them.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        w.getDecorView().setSystemUiVisibility(uiOptions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();

            if (controller != null) {
                controller.hide(WindowInsets.Type.systemBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }

            w.setNavigationBarContrastEnforced(false);
            WindowManager.LayoutParams attributes = w.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            w.setAttributes(attributes);
        }

    }

    public void setOnOrientationChangeListener(OnOrientationChangeListener listener) {
        this.orientationChangeListener = listener;
    }

    public interface OnOrientationChangeListener {
        void onOrientationChange(int orientation);
    }

    /**
     * Maps the string to a portrait or landscape lock that the user can still flip; an exception
     * from setRequestedOrientation is printed and ignored.
     */
    public void requestOrientation(String orientation) {
        int activityOrientation = getActivityOrientation(orientation);

        try {
            setRequestedOrientation(activityOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getActivityOrientation(String orientation) {
        // Only "portrait" gives portrait; "landscape" and every other non-null string give
        // landscape.
        switch (orientation) {
            case ORIENTATION_PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
            case ORIENTATION_LANDSCAPE:
            default:
                return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        }
    }

    public boolean ensureOrientation(String required) {
        // Here "landscape" expects ORIENTATION_LANDSCAPE and any other value expects
        // ORIENTATION_PORTRAIT. The check reads the current configuration right after the request,
        // so it only tells whether the device is already in that orientation; a rotation caused by
        // the request comes later through onConfigurationChanged.
        int necessaryOrientation = ORIENTATION_LANDSCAPE.equals(required)
                ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT;

        requestOrientation(required);

        return getOrientation() == necessaryOrientation;
    }

    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    public void doExtRedirect(String clickUrl) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(clickUrl));
            // finish runs only after the viewer activity has started.
            startActivityWithBrandSafety(this, i);
            this.finish();
        } catch (ActivityNotFoundException e) {
            Log.e("DIO_SDK", e.getLocalizedMessage());
            // When no activity can handle the URL, the error is logged and the screen is finished
            // only if no ad is attached, so an ad screen stays open after a failed click.
            if (adUnit == null) {
                this.finish();
            }
        }
    }

    // Reports the click to brand safety tracking before starting the activity
    public static void startActivityWithBrandSafety(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns before both the brand safety report and the start.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "io.display.sdk");
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on this activity goes to the touch detector first; the result is the default
        // dispatch result, unchanged.
        DetectTouchUtils.activityOnTouch("io.display.sdk", ev);
        return super.dispatchTouchEvent(ev);
    }
}
