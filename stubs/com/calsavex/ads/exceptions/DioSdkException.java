package com.calsavex.ads.exceptions;

/** Stand-in for the Display.io SDK's checked exception (a failed lookup). */
public class DioSdkException extends Exception {
    public DioSdkException(String message) {
        super(message);
    }
}
