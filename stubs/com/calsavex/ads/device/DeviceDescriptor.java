package com.calsavex.ads.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/** Stand-in for the Display.io SDK's description of the device: user agent, OS, model and screen. */
public class DeviceDescriptor {
    public final String ua;
    public final String osver;
    public final String make;
    public final String model;
    public final String language;
    private final DisplayMetrics metrics;

    public DeviceDescriptor(Context context) {
        ua = System.getProperty("http.agent", "");
        osver = Build.VERSION.RELEASE;
        make = Build.MANUFACTURER;
        model = Build.MODEL;
        language = Locale.getDefault().getLanguage();
        metrics = context.getResources().getDisplayMetrics();
    }

    public int getPxWidth() {
        return metrics.widthPixels;
    }

    public int getPxHeight() {
        return metrics.heightPixels;
    }

    /** The Audience Network bidder token; that network's SDK is not in this app, so there is none. */
    public String retrieveFBToken(Context context) {
        return null;
    }
}
