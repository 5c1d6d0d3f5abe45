/*
 * Builds JSON POST requests for a fixed path appended to Controller.uri and hands each one to a
 * worker thread chosen by the subclass. The thread starts immediately, so makeRequest returns
 * before any response arrives.
 */
package com.calsavex.ads.network.api;

import android.util.Log;

import com.calsavex.ads.Controller;
import com.calsavex.ads.listeners.ResponseListener;
import com.calsavex.ads.network.AbstractRequestThread;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class AbstractNetworkClient {

    protected final String endPoint;

    public AbstractNetworkClient(String endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * Joined by plain concatenation, so endPoint must carry any separating slash itself.
     */
    protected String buildEndpoint() {
        return Controller.uri + endPoint;
    }


    public void makeRequest(JSONObject params) {
        makeRequest(params, null);
    }

    public void makeRequest(JSONObject payload, ResponseListener listener) {
        Controller.getInstance().logMessage("REQUEST: " + System.lineSeparator() + payload.toString(), Log.DEBUG, "DIO_SDK");
        Request request = new Request.Builder()
                .addHeader("content-type", "application/json")
                .post(RequestBody.create(payload.toString().getBytes())).url(buildEndpoint())
                .build();
        AbstractRequestThread thread = buildThread(request, listener);
        thread.start();

    }

    /**
     * Subclasses decide how the response is handled; listener is null when the one-argument
     * makeRequest is used.
     */
    public abstract AbstractRequestThread buildThread(Request request, ResponseListener listener);
}
