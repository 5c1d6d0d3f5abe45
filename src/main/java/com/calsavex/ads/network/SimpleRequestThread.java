/*
 * Fires an HTTP request and discards the response, at most logging its status code, so no caller
 * is told of success or failure.
 */
package com.calsavex.ads.network;

import android.util.Log;

import com.calsavex.ads.Controller;

import okhttp3.Request;
import okhttp3.Response;

public class SimpleRequestThread extends AbstractRequestThread {

    private final String logTag;
    private final boolean logEnabled;

    public SimpleRequestThread(Request request, String logTag) {
        // Logging stays off unless it is requested explicitly.
        this(request, logTag, false);
    }

    public SimpleRequestThread(Request request, String logTag, boolean logEnabled) {
        super(request);
        this.logTag = logTag;
        this.logEnabled = logEnabled;
    }

    @Override
    public void run() {
        try (Response response = httpClient.newCall(request).execute()) {
            response.isSuccessful();

            if (logEnabled)
                Controller.getInstance().logMessage(logTag + ", response code: " + response.code(), Log.DEBUG, "DIO_SDK");

        } catch (Exception e) {
            // Exceptions are only printed, so network failures never reach a caller.
            e.printStackTrace();
        }
    }
}
