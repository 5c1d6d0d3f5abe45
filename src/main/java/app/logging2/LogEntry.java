/*
 * Holds the fields of one log record and derives transport details from its url. The url string is
 * parsed once in the constructor. If parsing fails the field stays null, and getHost and isSecured
 * then return null, so LogSerializer leaves host and secured out. Level orders severities by value
 * for HttpLogger's minimum-level check and converts to and from lowercase names.
 */
package app.logging2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class LogEntry {
    private String timestamp;
    private String message;
    private String source;
    private Level level;
    private int samplingRate;
    private String type;
    private List extras;
    private URL url;

    public LogEntry(String timestamp, String message, String source, Level level, int samplingRate, String type, String url, List extras) {
        this.timestamp = timestamp;
        this.message = message;
        this.source = source;
        this.level = level;
        this.samplingRate = samplingRate;
        this.type = type;
        this.extras = extras;

        try {
            // Malformed input is swallowed here, so construction never fails on a bad url.
            this.url = new URL(url);
        } catch (MalformedURLException ignored) { }
    }

    /**
     * NONE maps to an empty string.
     */
    private String severityName(Level level) {
        switch (level) {
            case DEBUG:
                return "debug";
            case INFO:
                return "info";
            case WARNING:
                return "warning";
            case ERROR:
                return "error";
            default:
                return "";
        }
    }

    public String getHost() {
        if (url != null) {
            return url.getHost();
        }
        return null;
    }

    public String getSeverity() {
        return severityName(level);
    }

    public String getMessage() {
        return message;
    }

    public List getExtras() {
        return extras;
    }

    public int getSamplingRate() {
        return samplingRate;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    /**
     * Boxed so it can report three states: true for https in any letter case, false for another
     * protocol such as http, and null when no url was parsed.
     */
    public Boolean isSecured() {
        if (url != null) {
            return url.getProtocol().toLowerCase().equals("https");
        }
        return null;
    }

    @Override
    public int hashCode() {
        // The parsed url is left out, matching equals: two entries that differ only in url are
        // equal and hash alike.
        return Arrays.hashCode(new Object[] { this.timestamp, this.message, this.source, this.level, this.samplingRate, this.type, this.extras });
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LogEntry)) {
            return false;
        }
        LogEntry other = (LogEntry) obj;

        return samplingRate == other.samplingRate &&
                (timestamp != null ? timestamp.equals(other.timestamp) : other.timestamp == null) &&
                (message != null ? message.equals(other.message) : other.message == null) &&
                (source != null ? source.equals(other.source) : other.source == null) &&
                level == other.level &&
                (type != null ? type.equals(other.type) : other.type == null) &&
                (extras != null ? extras.equals(other.extras) : other.extras == null);
    }

    public enum Level {
        /**
         * Values rise with severity, and NONE is the highest, so a minimum of NONE filters out
         * every other level.
         */
        DEBUG(0), INFO(1), WARNING(2), ERROR(3), NONE(4);

        private int value;
        Level(int i) {
            this.value = i;
        }

        /**
         * The reverse of the severity names; any string other than the four names yields NONE.
         */
        public static Level fromName(String levelName) {
            switch (levelName) {
                case "debug":
                    return Level.DEBUG;
                case "info":
                    return Level.INFO;
                case "warning":
                    return Level.WARNING;
                case "error":
                    return Level.ERROR;
                default:
                    return Level.NONE;
            }
        }

        public int getValue() {
            return value;
        }
    }
}
