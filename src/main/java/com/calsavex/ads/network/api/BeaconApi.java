/*
 * Sends a bodyless GET to a complete beacon URL held in endPoint, adding the device user agent
 * when one is known; no response listener is used.
 */
package com.calsavex.ads.network.api;

import android.util.Log;

import com.calsavex.ads.Controller;
import com.calsavex.ads.listeners.ResponseListener;
import com.calsavex.ads.network.AbstractRequestTask;
import com.calsavex.ads.network.SimpleRequestTask;

import okhttp3.Request;

public class BeaconApi extends AbstractAPI {

    public BeaconApi(String endPoint) {
        super(endPoint);
    }

    /**
     * Returns endPoint unchanged, so both this GET and the inherited POST path treat it as a
     * complete URL rather than a suffix to Controller.uri.
     */
    @Override
    protected String buildEndpoint() {
        return this.endPoint;
    }

    @Override
    public AbstractRequestTask buildTask(Request request, ResponseListener responseListener) {
        return new SimpleRequestTask(request, "Beacon request success: " + this.endPoint);
    }

    public void makeRequest() {
        // Plain-http or null endpoints are only logged as errors, and no request is made.
        if (endPoint != null && endPoint.startsWith("https")) {
            final Request.Builder builder = new Request.Builder()
                    .get()
                    .url(buildEndpoint());
            final String userAgent = Controller.getInstance().deviceDescriptor.ua;
            if (!userAgent.isEmpty()) {
                builder.addHeader("User-Agent", userAgent);
            }
            buildTask(builder.build(), null).execute();
        } else {
            Log.e("DIO_SDK", "Beacon request error, invalid endpoint: " + this.endPoint);
        }
    }
}
