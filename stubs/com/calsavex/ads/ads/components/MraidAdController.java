package com.calsavex.ads.ads.components;

/** Stand-in for the Display.io SDK's MRAID controller; its callers use only the MRAID ad type. */
public class MraidAdController {
    /** An ad whose web page is told of MRAID errors (a failed action and why). */
    public interface MraidAd {
        void triggerError(String message, String action);
    }
}
