package com.calsavex.ads.exceptions;

/** Stand-in for the Display.io SDK's exception for an ad that has no view yet. */
public class AdViewException extends Exception {
    public AdViewException() {
        super("Ad view is not available");
    }
}
