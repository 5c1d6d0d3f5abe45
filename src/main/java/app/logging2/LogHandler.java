package app.logging2;

import tracking.AdContext;

/**
 * Receives exceptions and warnings tagged with their source and ad view type.
 */
public interface LogHandler {
    void handleException(Exception exception, String source, String message, AdContext.AdViewType adViewType);
    void handleWarning(String source, String message, AdContext.AdViewType adViewType);
}
