/*
 * Declares one callback that forwards a named event with severity, response code, impression id
 * and parameters.
 */
package app.logging2;

import java.util.Map;

public interface EventSink {
    void send(String eventName, String message, int severity, int responseCode, String impressionId, Map params);
}
