/*
 * One shared instance; creating a session only logs each verification script and wraps the view.
 */
package com.calsavex.ads.ads.components;

import android.util.Log;
import android.view.View;

import com.calsavex.ads.ads.models.VerificationScriptData;
import com.iab.omid.library.displayio.adsession.AdEvents;
import com.iab.omid.library.displayio.adsession.AdSession;

import java.util.List;

/** Stand-in for the Display.io SDK's open measurement controller: sessions over ad views and their impression. */
public class OmController {
    private static final OmController instance = new OmController();

    public static OmController getInstance() {
        return instance;
    }

    public AdSession createVideoAdSession(View adView, List<VerificationScriptData> verificationScripts, String customReferenceData) {
        for (VerificationScriptData script : verificationScripts) {
            Log.i("DIO_SDK", "OM verification script " + script.vendorKey + ": " + script.url);
        }
        return new AdSession(adView);
    }

    public void impressionOccurred(AdSession session, AdEvents events) {
        if (session != null && events != null) events.impressionOccurred();
    }
}
