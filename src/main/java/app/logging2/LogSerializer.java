/*
 * Converts log entries into JSON objects for HttpLogger and forwards VAST errors to an event sink.
 * toJson builds a map of fixed fields, copies in the entry's own extras and then the extras passed
 * alongside, and converts the map through AppContextHolder.
 */
package app.logging2;

import app.AppContextHolder;

import java.util.HashMap;
import java.util.List;

import log.ConsoleLogger;

import org.json.JSONException;
import org.json.JSONObject;

import log.LogNode;

import vast.VastErrorCode;

public abstract class LogSerializer {
    private final static String TAG = "c";

    /**
     * Extras in the list argument are put after the entry's own, so a name present in both takes
     * this list's value. Null is returned on an empty result or a JSONException, and write then
     * skips the entry.
     */
    public static JSONObject toJson(LogEntry logEntry, List extras) {
        HashMap<String,Object> map = toMap(logEntry);

        try {
            if (extras != null) {
                for (LogNode extra : (List<LogNode>) extras) {
                    map.put(extra.getName(), extra.getJsonObject());
                }
            }

            JSONObject json = AppContextHolder.mapToJson(map);
            if (json.length() > 0) {
                return json;
            }
        } catch (JSONException ignored) { }
        return null;
    }

    /**
     * Timestamp, samplingRate and severity are always set as keys; message, host and type are
     * added only when non-empty, and secured only when known. An extra whose name matches one of
     * these keys overwrites it.
     */
    private static HashMap toMap(LogEntry logEntry) {
        HashMap<String,Object> map = new HashMap<>();

        map.put("timestamp", logEntry.getTimestamp());
        if (logEntry.getMessage() != null && !logEntry.getMessage().isEmpty()) {
            map.put("message", logEntry.getMessage());
        }
        if (logEntry.getHost() != null && !logEntry.getHost().isEmpty()) {
            map.put("host", logEntry.getHost());
        }
        if (logEntry.isSecured() != null) {
            map.put("secured", logEntry.isSecured());
        }
        map.put("samplingRate", logEntry.getSamplingRate());
        if (logEntry.getType() != null && !logEntry.getType().isEmpty()) {
            map.put("type", logEntry.getType());
        }
        map.put("severity", logEntry.getSeverity());

        if (logEntry.getExtras() != null) {
            for (LogNode extra : (List<LogNode>)logEntry.getExtras()) {
                map.put(extra.getName(), extra.getJsonObject());
            }
        }

        return map;
    }

    /**
     * Example: a code whose message is Timeout, sent with tag wrapper, goes out as Timeout
     * (wrapper). adImponderable fills the impressionId slot and params is null. A null sink skips
     * everything, including the console output.
     */
    public static void report(EventSink eventSink, VastErrorCode vastError, String tag, String adImponderable) {
        if (eventSink != null) {
            String errorMessage = vastError.getMessage();
            if (tag != null && tag.length() > 0) {
                errorMessage = errorMessage.concat(" (" + tag + ")");
            }

            ConsoleLogger.getInstance().debug(TAG, errorMessage);

            eventSink.send(vastError.name(), errorMessage, vastError.getSeverity(), vastError.getCode(), adImponderable, null);
        }
    }
}
