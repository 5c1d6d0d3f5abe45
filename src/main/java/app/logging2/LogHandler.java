/*
 * Declares callbacks for reporting an exception or a warning, each with source, message and ad
 * view type.
 */
package app.logging2;

import reporting.AdViewInfo;

public interface LogHandler {
    void handleException(Exception exception, String source, String message, AdViewInfo.AdViewType adViewType);
    void handleWarning(String source, String message, AdViewInfo.AdViewType adViewType);
}
