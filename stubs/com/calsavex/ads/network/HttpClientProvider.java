package com.calsavex.ads.network;

import okhttp3.OkHttpClient;

/** Stand-in for the Display.io SDK's shared HTTP client of its requests and beacons. */
public class HttpClientProvider {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getInstance() {
        if (client == null) client = new OkHttpClient();
        return client;
    }
}
