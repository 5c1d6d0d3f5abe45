package com.calsavex.ads.exceptions;

/** Stand-in for the Display.io SDK's error: a code and the cause it wraps. */
public class DIOError extends Exception {
    private final DioErrorCode errorCode;

    public DIOError(DioErrorCode errorCode, Throwable cause) {
        super(errorCode + ": " + cause.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public DioErrorCode getErrorCode() {
        return errorCode;
    }
}
