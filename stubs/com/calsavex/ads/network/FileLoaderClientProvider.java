package com.calsavex.ads.network;

import okhttp3.OkHttpClient;

/** Stand-in for the Display.io SDK's shared HTTP client of its media downloads. */
public class FileLoaderClientProvider {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getInstance() {
        if (client == null) client = new OkHttpClient();
        return client;
    }
}
