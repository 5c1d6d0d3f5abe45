package com.calsavex.ads.exceptions;

/** Stand-in for the Display.io SDK's error levels; the value goes into error reports. */
public enum ErrorLevel {
    ErrorLevelError("error");

    private final String value;

    ErrorLevel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
