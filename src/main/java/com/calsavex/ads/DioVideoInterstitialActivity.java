/*
 * Interstitial activity that sets system UI visibility again each time it resumes or its
 * configuration changes: in landscape it hides the status and navigation bars with sticky
 * immersive mode, and in any other orientation it hides only the status bar.
 */
package com.calsavex.ads;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class DioVideoInterstitialActivity extends DioInterstitialActivity {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applySystemUiVisibility(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applySystemUiVisibility(getResources().getConfiguration());
    }

    private void applySystemUiVisibility(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // setSystemUiVisibility takes the whole flag set, so this replaces the flags set in
            // postCreate rather than adding to them.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.activityOnTouch("io.display.sdk", ev);
        return super.dispatchTouchEvent(ev);
    }
}
