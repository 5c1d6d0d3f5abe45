package com.tappx.ads;

import java.util.Map;

public class AdException extends Exception {

    public final Map headers;
    public final int statusCode;
    public String message;
    public ErrorDetails details;
    public final ErrorType type;
    public enum ErrorType {
        SERVER_ERROR,
        NETWORK_ERROR,
        PARSE_ERROR,
        NO_FILL,
        TRACK_ERROR,
        CERTIFICATE_ERROR
    }

    /**
     * Base exception constructor.
     *
     * @param type       The type of exception.
     * @param headers    The headers if any.
     * @param statusCode The status code if any.
     */
    public AdException(ErrorType type, Map headers, int statusCode) {
        this.type = type;
        this.headers = headers;
        this.statusCode = statusCode;
    }

    public ErrorType getType() {
        return type;
    }

    public static class ErrorDetails {
        public final String name;
        public final String value;

        public ErrorDetails(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public AdException(ErrorType type) {
        this(type, null, -1);
    }
}
