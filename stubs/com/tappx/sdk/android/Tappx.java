// Stand-in for the Tappx SDK's public settings (com.tappx.sdk.android.Tappx), which is not in this build: it keeps the
// app's COPPA and location choices; ad requests name the COPPA one (AdRequester).
package com.tappx.sdk.android;

import android.content.Context;

public class Tappx {

    private static boolean coppaCompliant;
    private static boolean collectLocation;

    public static void setCoppaCompliance(Context context, boolean compliant) {
        coppaCompliant = compliant;
    }

    public static boolean isCoppaCompliant() {
        return coppaCompliant;
    }

    public static void setCollectLocationEnabled(Context context, boolean enabled) {
        collectLocation = enabled;
    }
}
