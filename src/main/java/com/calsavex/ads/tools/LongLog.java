/*
 * Writes a long message to Android Log at debug or error level in pieces of at most 2000
 * characters each.
 */
package com.calsavex.ads.tools;

import android.util.Log;

public class LongLog {
    // Maximum number of characters written per log call.
    private static final int CHUNK_SIZE = 2000;

    private static void logChunked(LogLevel logLevel, String tag, String longMessage) {
        // For length 4500, parts is 2 and the loop covers 0-2000, 2000-4000 and 4000-4500. For
        // length 4000 the last piece is empty, and an empty message logs one empty line.
        int parts = longMessage.length() / CHUNK_SIZE;
        for (int i = 0; i <= parts; i++) {
            int startIndex = i * CHUNK_SIZE;
            int endIndex = Math.min((i + 1) * CHUNK_SIZE, longMessage.length());
            switch (logLevel) {
                case debug:
                    Log.d(tag, longMessage.substring(startIndex, endIndex));
                    break;
                case error:
                    Log.e(tag, longMessage.substring(startIndex, endIndex));
                    break;
            }
        }
    }

    private enum LogLevel {
        debug,
        error
    }

    public static void d(String tag, String longMessage) {
        logChunked(LogLevel.debug, tag, longMessage);
    }

    public static void e(String tag, String longMessage) {
        logChunked(LogLevel.error, tag, longMessage);
    }
}
