package com.calsavex.ads.exceptions;

/** Stand-in for the Display.io SDK's internal exception, which carries an error level. */
public class DioSdkInternalException extends Exception {
    private final ErrorLevel level;

    public DioSdkInternalException(String message, ErrorLevel level) {
        super(message);
        this.level = level;
    }

    public DioSdkInternalException(Exception cause, ErrorLevel level) {
        super(cause);
        this.level = level;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
