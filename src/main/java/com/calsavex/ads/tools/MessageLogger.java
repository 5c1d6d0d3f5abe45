/*
 * Keeps a rolling in-memory text log. log hands each message to one background thread shared by
 * all instances, which timestamps it and appends it to the buffer. Once the buffer reaches 60000
 * characters the oldest 40000 are cut and a marker line is put in front. getString returns a
 * snapshot of the buffer. finish clears it and shuts down the shared thread, after which log drops
 * messages from every instance.
 */
package com.calsavex.ads.tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageLogger {

    public static final int INFO = 0;
    public static final int DEBUG = 1;
    public static final int ERROR = 2;
    public static final int COLLECT_REPORT = 3;

    public static final int BUFFER_SIZE = 60000;
    /**
     * 60000 / 3 = 20000 characters, roughly what survives a trim.
     */
    public static final int DELTA_BUFFER_SIZE = BUFFER_SIZE / 3;

    /**
     * Static, so one shutdown through finish stops logging for all instances.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final StringBuffer buffer;
    private final DateFormat dateFormat;

    public MessageLogger() {
        buffer = new StringBuffer();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    }

    private void appendEntry(String message) {
        // The time is taken when the executor runs the entry, not when log was called.
        String time = "[" + dateFormat.format(new Date()) + "]";

        synchronized (this) { // Synchronize the buffer modification to avoid race conditions.
            buffer.append(time).append(" ").append(message).append(System.lineSeparator())
                    .append(System.lineSeparator());

            if (buffer.length() >= BUFFER_SIZE) {
                try {
                    // Removes the first 40000 characters; for a length of 60050 this leaves 20050
                    // plus the marker line.
                    buffer.delete(0, BUFFER_SIZE - DELTA_BUFFER_SIZE);
                    buffer.insert(0, "............." + System.lineSeparator());
                } catch (Exception ignored) {
                    clear();
                }
            }
        }
    }

    public void clear() {
        // An empty buffer is left untouched.
        if (buffer.length() > 0) {
            buffer.setLength(0);
        }
    }

    public void finish() {
        clear();
        executor.shutdown();
    }

    public String getString() {
        return buffer.toString();
    }

    public void log(String message) {
        if (!executor.isShutdown()) {
            executor.execute(() -> writeEntry(message));
        }
    }

    private void writeEntry(String message) {
        appendEntry(message);
    }
}
