/*
 * Base for one-shot HTTP worker threads, each holding its own OkHttp client and the prepared
 * request to send.
 */
package com.calsavex.ads.network;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class AbstractRequestThread extends Thread {

    protected final OkHttpClient httpClient;
    protected final Request request;

    AbstractRequestThread(Request request) {
        httpClient = new OkHttpClient();
        this.request = request;
    }

    /**
     * Builds a new Handler on the main looper on every call, so subclasses can deliver results on
     * the UI thread.
     */
    protected Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
