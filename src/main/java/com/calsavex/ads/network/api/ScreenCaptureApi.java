/*
 * Posts screen-capture JSON through the inherited makeRequest to endPoint, used as a full URL. Any
 * response listener is ignored, and each task gets a fixed success message and a true flag.
 */
package com.calsavex.ads.network.api;

import com.calsavex.ads.listeners.ResponseListener;
import com.calsavex.ads.network.AbstractRequestTask;
import com.calsavex.ads.network.SimpleRequestTask;

import okhttp3.Request;

public class ScreenCaptureApi extends AbstractAPI {

    public ScreenCaptureApi(String endPoint) {
        super(endPoint);
    }

    @Override
    protected String buildEndpoint() {
        return this.endPoint;
    }

    @Override
    public AbstractRequestTask buildTask(Request request, ResponseListener responseListener) {
        return new SimpleRequestTask(request, "Screen capture sent to server", true);
    }
}
