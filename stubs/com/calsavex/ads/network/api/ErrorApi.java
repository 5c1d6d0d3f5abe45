package com.calsavex.ads.network.api;

import com.calsavex.ads.BuildConfig;
import com.calsavex.ads.listeners.ResponseListener;
import com.calsavex.ads.network.AbstractRequestTask;
import com.calsavex.ads.network.SimpleRequestTask;

import okhttp3.Request;

/** Stand-in for the Display.io SDK's error report endpoint. */
public class ErrorApi extends AbstractAPI {
    public ErrorApi() {
        super(BuildConfig.ERROR_ENDPOINT);
    }

    @Override
    public AbstractRequestTask buildTask(Request request, ResponseListener responseListener) {
        return new SimpleRequestTask(request, "Error report sent", true);
    }
}
