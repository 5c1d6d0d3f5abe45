/*
 * Sends log entries to an HTTP endpoint as JSON batches, after filtering them by a minimum level
 * and a per-level sampling rate. Callers get an entry from createEntry, which returns null when
 * the entry is filtered out, and pass non-null entries to write. write serializes the entry
 * through LogSerializer, queues the JSON in pending and flushes at once. flush posts everything
 * queued as one JSON array through OkHttp without blocking. A network failure puts the batch back
 * for a later flush, while an HTTP error status drops it. The level and rates start from
 * applyDefaults and can be replaced by configure, setSamplingRates or setMinLevel.
 */
package app.logging2;

import app.AppContextHolder;
import app.LogDefaults;

import config.RemoteConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import log.ConsoleLogger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpLogger implements Logger2 {
    private static final String TAG = "d";
    /**
     * Queue of serialized JSON objects waiting to be sent; every read and write of it, including
     * the re-queue in the network callback, synchronizes on this list itself.
     */
    private final List pending = new ArrayList();
    private String source;
    private OkHttpClient httpClient;
    private SimpleDateFormat dateFormat;
    private String url;
    private List headers;
    private long flushIntervalMs;
    /**
     * Each sampling rate is a one-in-N divisor used by shouldLog: 0 drops every entry of that
     * level, 1 keeps every one, and 100 keeps about one in a hundred.
     */
    private int debugSamplingRate;
    private int infoSamplingRate;
    private int warningSamplingRate;
    private int errorSamplingRate;
    private LogEntry.Level minLevel;

    public HttpLogger(String url, String source) {
        this(url, source, AppContextHolder.getHttpClient());
    }

    /**
     * Takes the HTTP client directly, while the public constructor passes the one from
     * AppContextHolder; applyDefaults sets url, headers, the four rates and minLevel before any
     * entry can be created.
     */
    HttpLogger(String url, String source, OkHttpClient httpClient) {
        this.source = source;
        this.httpClient = httpClient;

        applyDefaults(url);
        initDateFormat();
    }

    static String getTag() {
        return TAG;
    }

    /**
     * The pattern gives millisecond precision and a numeric offset, which is always +0000 because
     * the zone is fixed to UTC.
     */
    private void initDateFormat() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String currentTimestamp() {
        // SimpleDateFormat keeps mutable state and is not thread-safe, so concurrent createEntry
        // calls share the one instance under its own lock.
        synchronized (dateFormat) {
            return dateFormat.format(new Date());
        }
    }

    /**
     * Builds a POST to the current url with JSON content-type and accept headers, plus each
     * configured header whose name and value are both non-empty; any other header entry is skipped
     * without notice.
     */
    private Request buildRequest(List batch) {
        Request.Builder builder = new Request.Builder().url(url);
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("Accept", "application/json");

        if (headers != null) {
            for (Map header : (List<Map>) headers) {
                String name = (String) header.get("name");
                String value = (String) header.get("value");
                if (name != null && !name.isEmpty() && value != null && !value.isEmpty()) {
                    builder.addHeader(name, value);
                }
            }
        }

        // build request with method
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                batch.toString()
        );
        // The body built above is the batch's toString, which for an ArrayList of JSONObjects is
        // their JSON texts between brackets, separated by commas, so the server receives a JSON
        // array.
        builder.method("POST", body);

        return builder.build();
    }

    /**
     * Maps a level to its current rate; NONE falls through the switch to 0, so shouldLog never
     * keeps a NONE entry.
     */
    private int samplingRateFor(LogEntry.Level logLevel) {
        switch (logLevel) {
            case DEBUG:
                return debugSamplingRate;
            case INFO:
                return infoSamplingRate;
            case WARNING:
                return warningSamplingRate;
            case ERROR:
                return errorSamplingRate;
        }
        return 0;
    }

    @Override
    public void setMinLevel(LogEntry.Level minimumLevel) {
        this.minLevel = minimumLevel;
    }

    @Override
    public void write(LogEntry logEntry, List extras) {
        synchronized (pending) {
            JSONObject json = LogSerializer.toJson(logEntry, extras);
            if (json != null) {
                pending.add(json);

                flush();
            } else {
                // An entry that fails to serialize is only noted on the console and is never
                // queued.
                ConsoleLogger.getInstance().debug(TAG, "Unable to create JSON for log " + logEntry);
            }
        }
    }

    @Override
    public synchronized void configure(RemoteConfig.LogSettings logSettings) {
        if (logSettings != null) {
            String logUrl = logSettings.getUrl();
            if (logUrl != null && !logUrl.isEmpty()) {
                url = logUrl;
            }

            minLevel = logSettings.getMinLevel();
            Map samplings = logSettings.getSamplingRates();
            Integer rate;

            rate = (Integer) samplings.get(LogEntry.Level.DEBUG);
            // A level missing from the sampling map gets -1; because any int modulo -1 is 0,
            // shouldLog then keeps every entry of that level.
            debugSamplingRate = rate != null ? rate : -1;
            rate = (Integer) samplings.get(LogEntry.Level.INFO);
            infoSamplingRate = rate != null ? rate : -1;
            rate = (Integer) samplings.get(LogEntry.Level.WARNING);
            warningSamplingRate = rate != null ? rate : -1;
            rate = (Integer) samplings.get(LogEntry.Level.ERROR);
            errorSamplingRate = rate != null ? rate : -1;
        } else {
            // With no settings the minimum becomes NONE: levels DEBUG through ERROR fall below its
            // value 4, and NONE itself has rate 0, so nothing is logged.
            minLevel = LogEntry.Level.NONE;
            debugSamplingRate = -1;
            infoSamplingRate = -1;
            warningSamplingRate = -1;
            errorSamplingRate = -1;
        }
    }

    @Override
    public synchronized void setEndpoint(String endpoint) {
        this.url = endpoint;
    }

    @Override
    public LogEntry createEntry(String message, LogEntry.Level level, String type, String url, List extras) {
        // Returns null when the level or sampling check rejects the entry; the rate used is stored
        // in the entry, so the serialized record carries it.
        if (shouldLog(level)) {
            return new LogEntry(currentTimestamp(), message, source, /* level */ level, /* samplingRate */ samplingRateFor(level), /* type */ type, /* url */ url, extras);
        }
        return null;
    }

    @Override
    public void setSamplingRates(Integer debugRate, Integer infoRate, Integer warningRate, Integer errorRate) {
        if (debugRate != null) setDebugSamplingRate(Math.max(0, debugRate));
        if (infoRate != null) setInfoSamplingRate(Math.max(0, infoRate));
        if (warningRate != null) setWarningSamplingRate(Math.max(0, warningRate));
        if (errorRate != null) setErrorSamplingRate(Math.max(0, errorRate));
    }

    // Entries below the minimum level are dropped; the rest are sampled at one in "rate".
    boolean shouldLog(LogEntry.Level level) {
        // Example: with minLevel WARNING, an INFO entry has value 1, which is below 2, so it is
        // dropped before sampling; a WARNING entry at rate 100 passes when a random value in [0,
        // Integer.MAX_VALUE) divides evenly by 100.
        if (level.getValue() < minLevel.getValue()) {
            return false;
        }

        int rate = samplingRateFor(level);
        // A new Random is made on each call; rate 0 is checked first because the modulo would
        // otherwise divide by zero.
        return rate != 0 && (new Random()).nextInt(Integer.MAX_VALUE) % rate == 0;
    }

    /**
     * Receives true only when the server answers with a 2xx status. A network failure and an error
     * status both pass false, and in the failure case the call runs while the pending lock is
     * held.
     */
    protected void onDeliveryResult(boolean success) {
        // no-op hook, called after each delivery attempt
    }

    /**
     * Public and called by the constructor; calling it later resets url, headers, the flush
     * interval and every filter setting, replacing whatever configure or the setters applied.
     */
    public void applyDefaults(String endpoint) {
        url = endpoint;
        headers = LogDefaults.HEADERS;
        flushIntervalMs = 60000;
        debugSamplingRate = 10000;
        infoSamplingRate = 1000;
        warningSamplingRate = 100;
        errorSamplingRate = 100;
        minLevel = LogDefaults.MIN_LEVEL;
    }

    void flush() {
        synchronized (pending) {
            // Copying and then clearing under the lock gives the batch to this request alone, so
            // entries written during the request start a new batch.
            if (pending.size() > 0) {
                final List batch = new ArrayList(pending);
                pending.clear();

                Request request = buildRequest(batch);

                // enqueue returns at once and runs the callback on an OkHttp thread, so flush
                // never blocks the caller on the network.
                httpClient.newCall(request).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        ConsoleLogger.getInstance().debug(getTag(), "logs not sent, retrying...");

                        synchronized (pending) {
                            // A failed batch goes back to the queue but is not resent here; it
                            // goes out with the next flush, which the next write triggers.
                            pending.addAll(batch);
                            onDeliveryResult(false);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // A non-2xx status drops the batch without a retry, unlike a network
                        // failure.
                        if (response.isSuccessful()) {
                            ConsoleLogger.getInstance().debug(getTag(), "logs sent successfully");
                            onDeliveryResult(true);
                        } else {
                            ConsoleLogger.getInstance().debug(getTag(), "logs not sent, discarding...");
                            onDeliveryResult(false);
                        }
                        try {
                            // Closing releases the response's connection; any exception thrown by
                            // close is ignored.
                            response.close();
                        } catch (Exception ignored) { }
                    }
                });
            }
        }
    }

    void setDebugSamplingRate(int rate) {
        debugSamplingRate = rate;
    }

    void setErrorSamplingRate(int rate) {
        errorSamplingRate = rate;
    }

    void setInfoSamplingRate(int rate) {
        infoSamplingRate = rate;
    }

    void setWarningSamplingRate(int rate) {
        warningSamplingRate = rate;
    }
}
