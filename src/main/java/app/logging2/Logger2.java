/*
 * Declares the logger contract that HttpLogger implements: filter settings, the endpoint, creating
 * an entry that may be filtered out, and writing it with extras.
 */
package app.logging2;

import config.RemoteConfig;

import java.util.List;

public interface Logger2 {
    void setMinLevel(LogEntry.Level level);
    void write(LogEntry logEntry, List extras);

    void configure(RemoteConfig.LogSettings logSettings);

    void setEndpoint(String endpoint);

    LogEntry createEntry(String message, LogEntry.Level level, String type, String url, List extras);
    void setSamplingRates(Integer debugRate, Integer infoRate, Integer warningRate, Integer errorRate);
}
