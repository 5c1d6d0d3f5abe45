/*
 * Abstraction of a mediation network that builds inline ad views and interstitials from ad JSON
 * and reports back through listeners, with a static factory that picks the implementation.
 */
package com.calsavex.ads.mediation;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.calsavex.ads.Controller;
import com.calsavex.ads.exceptions.ErrorLevel;
import com.calsavex.ads.facebookadapter.FacebookAdProvider;

import org.json.JSONObject;

public abstract class MediatedAdProvider {
    abstract public void createAdView(Context context, JSONObject adData, MediatedAdViewListener adViewListener);
    abstract public void createInterstitial(Context context, JSONObject adData, MediatedInterstitialAdListener adViewListener);

    @Nullable
    public static MediatedAdProvider factory(DisplayManager displayManager) {
        if (displayManager == DisplayManager.FACEBOOK) {
            try {
                final Context context = Controller.getInstance().getContext();
                // Built reflectively with the Controller's context, so FacebookAdProvider needs a
                // public constructor taking a Context.
                return FacebookAdProvider.class.getConstructor(Context.class).newInstance(context);
            } catch (Exception exception) {
                Controller.getInstance().logError(
                        "Failed to instantiate Mediation Ad Provider ( " + displayManager.name() + " ) : " + exception.getMessage(),
                        Log.getStackTraceString(exception),
                        ErrorLevel.ErrorLevelError
                );
                exception.printStackTrace();
            }
        }

        return null;
    }

}
