/*
 * Sends a JSON object as an HTTP POST and hands the built request to a task that each subclass
 * supplies and that is then executed. The URL comes from buildEndpoint, which by default appends
 * endPoint to Controller.uri, and subclasses may override it to treat endPoint as a full address.
 */
package com.calsavex.ads.network.api;

import android.util.Log;

import com.calsavex.ads.Controller;
import com.calsavex.ads.listeners.ResponseListener;
import com.calsavex.ads.network.AbstractRequestTask;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class AbstractAPI {

    protected final String endPoint;
    protected static final String REQUEST = "REQUEST: ";

    public AbstractAPI(final String endPoint) {
        this.endPoint = endPoint;
    }

    protected String buildEndpoint() {
        return Controller.uri + this.endPoint;
    }

    public void makeRequest(final JSONObject jsonObject) {
        makeRequest(jsonObject, null);
    }

    /**
     * The payload is logged at debug level first. The JSON content-type header is set by hand
     * because the body is built from raw bytes with no media type. A null responseListener, which
     * the one-argument overload passes, goes to buildTask unchanged.
     */
    public void makeRequest(final JSONObject jsonObject, final ResponseListener responseListener) {
        Controller.getInstance().logMessage(
                REQUEST + System.lineSeparator() + jsonObject.toString(),
                Log.DEBUG,
                "DIO_SDK");

        final Request request = new Request.Builder()
                .addHeader("content-type", "application/json")
                .post(RequestBody.create(jsonObject.toString().getBytes()))
                .url(buildEndpoint())
                .build();

        buildTask(request, responseListener).execute();
    }

    public abstract AbstractRequestTask buildTask(Request request, ResponseListener responseListener);
}
