/*
 * Fire-and-forget request task. It runs the call on the shared pool and ignores the result,
 * logging only the status code under the given tag when asked. No listener is called, and failures
 * are only printed.
 */
package com.calsavex.ads.network;

import android.util.Log;

import com.calsavex.ads.Controller;

import okhttp3.Request;
import okhttp3.Response;

public class SimpleRequestTask extends AbstractRequestTask {
    private final String logTag;
    private final boolean logResponse;

    public SimpleRequestTask(Request request, String logTag) {
        // Defaults to not logging the response.
        this(request, logTag, false);
    }

    public SimpleRequestTask(Request request, String logTag, boolean logResponse) {
        super(request);
        this.logTag = logTag;
        this.logResponse = logResponse;
    }

    @Override
    public void run() {
        // The Response is closed at once with its body unread, which releases the connection.
        try (Response response = HttpClientProvider.getInstance().newCall(request).execute()) {
            if (logResponse) {
                Controller.getInstance().logMessage(logTag + ", response code: " + response.code(), Log.DEBUG, "DIO_SDK");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
