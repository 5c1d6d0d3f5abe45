// Stand-in for the Tappx SDK's ad requester (not in this build). It asks the ad server for an ad by HTTP GET
// (<tappx.url>/ad?id=<ad unit>&format=...), on a background thread, and answers on the main thread: the body of a 200
// answer is the ad, 204 is no fill. The server is the system property tappx.url (this machine by default).
package com.tappx.ads;

import android.content.Context;
import android.net.Uri;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.Tappx;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AdRequester {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private Future<?> pending;

    public static String baseUrl() {
        return System.getProperty("tappx.url", "http://127.0.0.1:8080");
    }

    public void request(final int requestId, AdLoader loader, Context context, String adUnitId,
                        final AdLoadListener listener, AdRequestParams2 params) {
        Uri.Builder uri = Uri.parse(baseUrl() + "/ad").buildUpon()
                .appendQueryParameter("id", adUnitId)
                .appendQueryParameter("format", params.format.name().toLowerCase(Locale.ROOT))
                .appendQueryParameter("coppa", Tappx.isCoppaCompliant() ? "1" : "0");
        AdRequest request = params.request;
        if (request != null && request.getGender() != null) {
            uri.appendQueryParameter("gender", request.getGender().name().toLowerCase(Locale.ROOT));
        }
        if (request != null && request.getYearOfBirth() != null) {
            uri.appendQueryParameter("yob", request.getYearOfBirth().toString());
        }
        final String url = uri.build().toString();
        pending = executor.submit(new Runnable() {
            @Override
            public void run() {
                String ad = null;
                AdException error = null;
                try {
                    ad = get(url);
                } catch (AdException e) {
                    error = e;
                }
                final String answer = ad;
                final AdException failure = error;
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!RequestTracker.isActive(requestId)) {
                            return;
                        }
                        RequestTracker.unregister(requestId);
                        if (answer != null) {
                            listener.onLoaded(answer);
                        } else {
                            listener.onFailed(failure);
                        }
                    }
                });
            }
        });
    }

    public void cancel() {
        if (pending != null) {
            pending.cancel(true);
        }
    }

    /** Sends a GET to the ad server off the main thread and forgets the answer (trackers). */
    static void send(final String pathAndQuery) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    get(baseUrl() + pathAndQuery);
                } catch (AdException e) {
                    Logger.debug("Tracking failed: " + e.getType());
                }
            }
        });
    }

    static String get(String url) throws AdException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new AdException(code == HttpURLConnection.HTTP_NO_CONTENT
                        ? AdException.ErrorType.NO_FILL : AdException.ErrorType.SERVER_ERROR,
                        connection.getHeaderFields(), code);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AdException(AdException.ErrorType.NETWORK_ERROR);
        }
    }
}
