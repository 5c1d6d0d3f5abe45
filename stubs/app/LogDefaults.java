// Stand-in for the display SDK's missing remote-log defaults: the headers every log batch carries and the minimum level.
package app;

import app.logging2.LogEntry;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class LogDefaults {
    public static final List<Map<String, String>> HEADERS = Collections.emptyList();
    public static final LogEntry.Level MIN_LEVEL = LogEntry.Level.WARNING;

    private LogDefaults() { }
}
